package obnoVia;

/**
 * Holds the shared lastInterstitialTime and fixed values read by other screens.
 */
public class GameSettings {

    /**
     * Millis since the epoch when the current interstitial window started. 0 means none has
     * started yet.
     */
    public long lastInterstitialTime = 0;

    private GameSettings next = null;

    /**
     * 120000 ms = 2 minutes, the wait between score bonuses in the full version.
     */
    public long getRewardDuration(){
        //return 2 minutes in milliseconds
        return 120000L;
    }

    /**
     * Maps a letter id to its sound. For level 1, letter ids up to 84 map to letterId/2 + 1, so 0
     * and 1 give 1 and 84 gives 43, while anything above 84 gives -1. For level 2 the result is
     * letterId + 1. Any other level gives -1.
     */
    public int getSoundIndex(int letterId){
        if(FullscreenActivity.level == 1){
            if(letterId <= 84){
                return letterId/2 + 1;
            }else{
                return -1;
            }
        }else if(FullscreenActivity.level == 2){
            return (letterId + 1);
        }
        return -1;
    }

    public float squareThresholdForResult0(){
        return .36f;
    }
    public float squareThresholdForResult1(){
        return .30f;
    }
    public float squareThresholdForResult2(){
        return .24f;
    }
    public float squareThresholdForResult3(){
        return .18f;
    }
    public float squareThresholdForResult4(){
        return .12f;
    }
    public float rectThresholdForResult0(){
        return .29f;
    }
    public float rectThresholdForResult1(){
        return .24f;
    }
    public float rectThresholdForResult2(){
        return .19f;
    }
    public float rectThresholdForResult3(){
        return .13f;
    }

    public float rectThresholdForResult4(){
        return .09f;
    }

    /**
     * Created on first call, then the same instance is returned every time.
     */
    public GameSettings getNext(){
        if(next == null){
            next = new GameSettings();
        }

        return next;
    }

    public int getSecondLevelCount() {
        return 44;
    }

    public int getSecondLevelSoundCount() {
        return 45;
    }

    public int sampleWidth() {
        return 94;
    }

    public String getCodeDe() {
        return "de";
    }

    /**
     * The base group is the De code: the only group with guides, sounds and Base64 pictures.
     */
    public String getBaseGroup() {
        return getCodeDe();
    }

    public int getLevelCountDe() {
        return 60;
    }

    public int getFirstLevelSoundCount() {
        return 62;
    }

    public int getLevelSizeDe() {
        return 60;
    }
    public int getLevelCountNu() {
        return 10;
    }
    public String getCodeNu() {
        return "nu";
    }

    public int getLevelSizeNu() {
        return 44;
    }

    public String getCodeSh() {
        return "sh";
    }


    public int getLevelCountSh() {
        return 12;
    }
    public int getLevelSizeSh() {
        return 42;
    }
    public int sampleHeight() {
        return 9;
    }
    public int getSecondLevelSize() {
        return 14;
    }
}
