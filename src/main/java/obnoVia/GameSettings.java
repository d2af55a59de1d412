package obnoVia;

/**
 * Holds the shared lastRewardTime and fixed values read by other screens.
 */
public class GameSettings {

    /**
     * Millis since the epoch when the current interstitial window started. 0 means none has
     * started yet.
     */
    public long lastRewardTime = 0;

    private GameSettings next = null;

    /**
     * 120000 ms = 2 minutes, the wait between score bonuses in the full version.
     */
    public long getRewardDuration(){
        //return 2 minutes in milliseconds
        return 120000l;
    }

    /**
     * The parameter is separate from FullscreenActivity.level. For level 1, inputs up to 84 map to
     * input/2 + 1, so 0 and 1 give 1 and 84 gives 43, while anything above 84 gives -1. For level
     * 2 the result is input + 1. Any other level gives -1.
     */
    public int getSoundIndex(int level){
        if(FullscreenActivity.level == 1){
            if(level <= 84){
                return level/2 + 1;
            }else{
                return -1;
            }
        }else if(FullscreenActivity.level == 2){
            return (level + 1);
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

    public int getSlotOne() {
        return 44;
    }

    public int getSlotTwo() {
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

    public int getSlotFour() {
        return 60;
    }

    public int getSlotFive() {
        return 62;
    }

    public int getSlotSix() {
        return 60;
    }
    public int getSlotSeven() {
        return 10;
    }
    public String getCodeNu() {
        return "nu";
    }

    public int getSlotEight() {
        return 44;
    }

    public String getCodeSh() {
        return "sh";
    }


    public int getSlotNine() {
        return 12;
    }
    public int getSlotTen() {
        return 42;
    }
    public int sampleHeight() {
        return 9;
    }
    public int getSlotTwelve() {
        return 14;
    }
}
