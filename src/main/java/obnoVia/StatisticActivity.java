/*
 * Statistics screen showing the score, a grid of StatAdapter tiles and a button that adds 50
 * points, with the score capped at 99. In the full version the button works as a cooldown: a
 * CountDownTimer runs for FullscreenActivity.rewardTimeLeft, shows the remaining time as m:ss and
 * enables the button when it finishes. Pressing the button grants the bonus and starts a new wait
 * of gameConfig.getRewardDuration(). In the non-full version the button waits for a rewarded video
 * to load, and onRewarded grants the bonus. The score is kept in FullscreenActivity.score, which
 * GameActivity shows again on resume, and is saved under "Score" in
 * FullscreenActivity.preferences.
 */
package obnoVia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vladimir.obnoVia.R;

import obnoVia.stats.StatAdapter;

public class StatisticActivity extends Activity implements View.OnClickListener, RewardedVideoAdListener {
    ImageButton backButton;
    ImageButton videoButton;
    TextView scoreText;
    TextView adLabel;

    /**
     * Reset to 0 each time setupViews runs.
     */
    public static int activeTileCount;
    CountDownTimer countDownTimer;
    private RewardedVideoAd rewardedAd;
    private RecyclerView statsList;
    private StatAdapter statAdapter;
    /**
     * Number of grid columns: 4 for level 1 and 6 for level 2, with 4 kept for any other level.
     */
    int spanCount = 4;

    private void setupViews() {

        if (!FullscreenActivity.fullVersion) {
            // Created only for the non-full version. onClick uses it only on that branch.
            rewardedAd = MobileAds.getRewardedVideoAdInstance(StatisticActivity.this);
            rewardedAd.setRewardedVideoAdListener(StatisticActivity.this);
            AdRequest.Builder ab = new AdRequest.Builder();
            ab.tagForChildDirectedTreatment(true);
            ab.addTestDevice("EEB78BDE187B70DEE8C909DCC6BEA72D");
            ab.addTestDevice("C2B4A9A7B4ACA63B7F7E2123B51BC591");
            AdRequest adRequestMy = ab.build();
            // The result of the load arrives through onRewardedVideoAdLoaded or
            // onRewardedVideoAdFailedToLoad.
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",adRequestMy);
        }
        activeTileCount = 0;

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);

        videoButton = findViewById(R.id.imageButtonVideo);
        videoButton.setOnClickListener(this);
        // The button starts dimmed and disabled. Only the countdown's onFinish or
        // onRewardedVideoAdLoaded() enable it again.
        videoButton.setAlpha(0.3f);
        videoButton.setEnabled(false);

        scoreText = findViewById(R.id.textView);
        scoreText.setText("" + FullscreenActivity.score);

        adLabel = findViewById(R.id.label_ad_tw);
        if (FullscreenActivity.fullVersion) {
            // A placeholder matching the two-minute reward duration. The countdown's first tick,
            // or its immediate finish, replaces it.
            adLabel.setText("2:00");
            videoButton.setBackgroundResource(R.drawable.buttonvideo);
        }else {
            adLabel.setText(R.string.ad_label);
            videoButton.setBackgroundResource(R.drawable.buttonvideo1);
        }


        statsList = findViewById(R.id.rv_stat);

        if(FullscreenActivity.level == 1){
            spanCount = 4;
        }else if(FullscreenActivity.level == 2){
            spanCount = 6;
        }
        // The grid is built with spanCount as already set for the level above.
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        statsList.setLayoutManager(layoutManager);
        statsList.setHasFixedSize(true);

        statAdapter = new StatAdapter(this);
        statsList.setAdapter( statAdapter);
        if(FullscreenActivity.level == 1){
            spanCount = 4;
        }else if(FullscreenActivity.level == 2){
            spanCount = 6;
        }


        startCountdown();
    }

    private void startCountdown(){

        // Only the full version runs the timer. When rewardTimeLeft is already 0, CountDownTimer
        // finishes at once, so the button is enabled straight away.
        if(FullscreenActivity.fullVersion) {
            countDownTimer = new CountDownTimer(FullscreenActivity.rewardTimeLeft, 1000) {
                int minutes;
                int seconds;

                @Override
                public void onTick(long l) {
                    // Example: l = 75,400 gives 75 seconds, which becomes minutes 1 and seconds 15
                    // and shows "1:15"; l = 65,000 shows "1:05" through the zero padding below.
                    seconds = (int) l / 1000;
                    minutes = seconds / 60;
                    seconds = seconds - minutes * 60;

                    if (seconds < 10)
                        adLabel.setText("" + minutes + ":0" + seconds);
                    else
                        adLabel.setText("" + minutes + ":" + seconds);
                }

                @Override
                public void onFinish() {
                    // Zeroing the shared remaining time lets the button enable immediately when
                    // the screen reopens.
                    FullscreenActivity.rewardTimeLeft = 0;
                    videoButton.setAlpha(1.0f);
                    videoButton.setEnabled(true);
                    adLabel.setText("");
                }
            }.start();
        }
    }

    private void addBonusScore(){
        Toast.makeText(StatisticActivity.this, " + 50 ", Toast.LENGTH_SHORT).show();
        // The score is capped at 99: a score of 48 becomes 98, and any score of 49 or more becomes
        // 99.
        if(FullscreenActivity.score < 49){
            FullscreenActivity.score += 50;
        }else {
            FullscreenActivity.score = 99;
        }

        // commit() writes synchronously, so the new score is stored before the UI updates.
        SharedPreferences.Editor editor = FullscreenActivity.preferences.edit();
        editor.putInt("Score", FullscreenActivity.score);
        editor.commit();

        videoButton.setAlpha(0.3f);
        videoButton.setEnabled(false);
        scoreText.setText(""+FullscreenActivity.score);
        // A new wait of 120,000 ms starts. startCountdown then runs a fresh timer from that value,
        // with the button disabled until it finishes.
        FullscreenActivity.rewardTimeLeft = FullscreenActivity.gameConfig.getRewardDuration();
        CountdownManager.getInstance().startTimer();

        startCountdown();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // In the non-full version this is the only place that enables the button.
        videoButton.setAlpha(1.0f);
        videoButton.setEnabled(true);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Same cap and storage as addBonusScore, but no countdown restarts. The button stays
        // disabled until onRewardedVideoAdLoaded() runs again.
        Toast.makeText(StatisticActivity.this, " + 50 ", Toast.LENGTH_SHORT).show();
        if(FullscreenActivity.score < 49){
            FullscreenActivity.score += 50;
        }else {
            FullscreenActivity.score = 99;
        }

        SharedPreferences.Editor editor = FullscreenActivity.preferences.edit();
        editor.putInt("Score", FullscreenActivity.score);
        editor.commit();

        videoButton.setAlpha(0.3f);
        videoButton.setEnabled(false);
        scoreText.setText(""+FullscreenActivity.score);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imageButtonBack:
                // Cancelling stops further onTick calls from updating this screen's views after it
                // finishes.
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                StatisticActivity.this.finish();
                break;
            case R.id.imageButtonVideo:
                if(FullscreenActivity.fullVersion) {
                    addBonusScore();
                }else{
                    // The ad is shown only when isLoaded() holds; otherwise the click does nothing.
                    if(rewardedAd.isLoaded()){
                        rewardedAd.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(FullscreenActivity.level == 1){
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        }else if(FullscreenActivity.level == 2){
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FullscreenActivity.dbHelper = new UserDatabaseHelper(this);
        // Level 1 shows statistics in portrait and level 2 in landscape, the same mapping as the
        // game screen. The request is made both before and after super.onCreate.
        if(FullscreenActivity.level == 1){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(FullscreenActivity.level == 2){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        if(FullscreenActivity.level == 1){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(FullscreenActivity.level == 2){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_statistic);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer's callbacks once the activity is destroyed, for example when it closes
        // other than through the back button.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 27 and up, onPause, onRestart and onResume each request the orientation again,
        // using the same level mapping as onCreate.
        if(Build.VERSION.SDK_INT >= 27) {
            if (FullscreenActivity.level == 1) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (FullscreenActivity.level == 2) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(Build.VERSION.SDK_INT >= 27) {
            if (FullscreenActivity.level == 1) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (FullscreenActivity.level == 2) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= 27) {
            if (FullscreenActivity.level == 1) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (FullscreenActivity.level == 2) {
                StatisticActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
