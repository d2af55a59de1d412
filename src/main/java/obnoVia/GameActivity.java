/*
 * Runs the game screen for the current FullscreenActivity.level: it shows the score, a back button
 * and a statistics button, and when fullVersion is false it also shows a banner and two
 * interstitial ads. onCreate picks the layout and orientation from the level (level 1 portrait,
 * level 2 landscape) and loads the banner and both interstitials only for the non-full version.
 * Clicks go through onClick: back may show the back interstitial and then always finishes, while
 * statistics go through showStatsAd or straight to openStatistics. Both interstitial paths share
 * FullscreenActivity.gameConfig.lastInterstitialTime. The lifecycle methods reapply the
 * orientation on API 27 and up and refresh the score when the screen resumes.
 */
package obnoVia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vladimir.obnoVia.R;

public class GameActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    ImageButton statsButton;
    TextView scoreText;
    mBackFrame backFrame;
    FrameLayout adsLayout;

    /**
     * onCreate creates both interstitials only when fullVersion is false; otherwise they stay
     * null.
     */
    private InterstitialAd backAd = null;
    private InterstitialAd statsAd = null;
    /**
     * Static, so it holds the rate image of whichever game screen ran onCreate most recently.
     */
    public static ImageView imageRate;

    // Interstitials are shown at most once a minute
    private void showBackAd(){
        // The one-minute window is shared with showStatsAd through
        // gameConfig.lastInterstitialTime, so showing either interstitial delays the other. The
        // timestamp moves even when isLoaded() is false, which still starts a new minute.
        long now = System.currentTimeMillis();
        long diff = now - FullscreenActivity.gameConfig.lastInterstitialTime;
        // Example: if the last interstitial was at 1,000,000 ms and now is 1,050,000, diff is
        // 50,000, so nothing happens; at 1,070,000, diff is 70,000 and the ad may show.
        if(diff > 60000){
            FullscreenActivity.gameConfig.lastInterstitialTime = System.currentTimeMillis();
            if(backAd.isLoaded()) {
                backAd.show();
            }
        }
    }

    /**
     * Statistics always open, but on exactly one path. They open here when the window hasn't
     * passed or isLoaded() is false. Otherwise the statsAd listener's onAdClosed() opens them, so
     * opening them after show() here would open the screen twice.
     */
    private void showStatsAd(){
        long now = System.currentTimeMillis();
        long diff = now - FullscreenActivity.gameConfig.lastInterstitialTime;
        if(diff > 60000){
            FullscreenActivity.gameConfig.lastInterstitialTime = System.currentTimeMillis();
            if(statsAd.isLoaded()) {
                statsAd.show();
            }else{
                openStatistics();
            }
        }else{
            openStatistics();
        }
    }

    /**
     * Starts StatisticActivity over this screen. It is reached from showStatsAd, from the
     * full-version click path and from the statsAd listener's onAdClosed.
     */
    private void openStatistics(){
        Intent startStatAct = new Intent(GameActivity.this, StatisticActivity.class);
        startActivity(startStatAct);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.imageButtonBack:
                // The back interstitial's listener only reloads and opens nothing, so this screen
                // finishes whether or not an ad appeared.
                if(!FullscreenActivity.fullVersion){
                    //show ad
                    showBackAd();
                }
                this.finish();
                break;
            // In the full version the ad timing is skipped and statistics open at once.
            case R.id.imageButtonStatsGL:
                // show ad
                if(!FullscreenActivity.fullVersion) {
                    showStatsAd();
                }else{
                    openStatistics();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only levels 1 and 2 are handled. Each picks its own layout, and that layout must contain
        // every view id looked up below.
        if(FullscreenActivity.level == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.game_layout);
        }else if(FullscreenActivity.level == 2){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.game_layout_lvl2);
        }

        imageRate = findViewById(R.id.imageRate);

        // Replaces the shared FullscreenActivity.dbHelper with one bound to this activity's
        // context.
        FullscreenActivity.dbHelper = new UserDatabaseHelper(this);

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);

        statsButton = findViewById(R.id.imageButtonStatsGL);
        statsButton.setOnClickListener(this);

        scoreText = findViewById(R.id.textScore);
        // Concatenating with an empty string passes text. An int passed to setText would be read
        // as a string resource id.
        scoreText.setText(""+ FullscreenActivity.score);

        backFrame = findViewById(R.id.frameLayout);

        adsLayout = findViewById(R.id.adsFL);

        if(!FullscreenActivity.fullVersion) {
            adsLayout.setVisibility(View.VISIBLE);
            AdView mAdView = findViewById(R.id.adView1);
            AdRequest.Builder ab = new AdRequest.Builder();
            // Marks the request for child-directed treatment. The same three builder calls are
            // repeated for each interstitial request.
            ab.tagForChildDirectedTreatment(true);
            // Devices listed here receive test ads instead of live ones.
            ab.addTestDevice("EEB78BDE187B70DEE8C909DCC6BEA72D");
            ab.addTestDevice("C2B4A9A7B4ACA63B7F7E2123B51BC591");
            AdRequest adRequestMy = ab.build();
            mAdView.loadAd(adRequestMy);
        }else{
            adsLayout.setVisibility(View.GONE);
        }

        if(!FullscreenActivity.fullVersion) {

            // Each interstitial keeps its own request, and its listener reuses that request in
            // onAdClosed() to load again for the next show.
            backAd = new InterstitialAd(this);
            backAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

            AdRequest.Builder ab1 = new AdRequest.Builder();
            ab1.tagForChildDirectedTreatment(true);
            ab1.addTestDevice("EEB78BDE187B70DEE8C909DCC6BEA72D");
            ab1.addTestDevice("C2B4A9A7B4ACA63B7F7E2123B51BC591");
            // Declared final so the anonymous listener below can capture it and reuse it for
            // reloading.
            final AdRequest adRequestMy1 = ab1.build();
            backAd.loadAd(adRequestMy1);
            backAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading after each close lets isLoaded() be true again by the next time
                    // showBackAd runs, provided the load succeeds.
                    backAd.loadAd(adRequestMy1);
                }
            });

            statsAd = new InterstitialAd(this);
            statsAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

            AdRequest.Builder ab2 = new AdRequest.Builder();
            ab2.tagForChildDirectedTreatment(true);
            ab2.addTestDevice("EEB78BDE187B70DEE8C909DCC6BEA72D");
            ab2.addTestDevice("C2B4A9A7B4ACA63B7F7E2123B51BC591");
            final AdRequest adRequestMy2 = ab2.build();
            statsAd.loadAd(adRequestMy2);
            statsAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    statsAd.loadAd(adRequestMy2);
                    openStatistics();
                }
            });

            // A value of 0 means no interstitial time has been recorded yet. Stamping it here
            // makes the first interstitial wait a full minute after the first game screen opens,
            // instead of showing on the first click.
            if(FullscreenActivity.gameConfig.lastInterstitialTime == 0){
                FullscreenActivity.gameConfig.lastInterstitialTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 27 and up, onPause, onRestart and onResume each request the orientation again,
        // using the same level mapping as onCreate.
        if(Build.VERSION.SDK_INT >= 27) {
            if (FullscreenActivity.level == 1) {
                GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (FullscreenActivity.level == 2) {
                GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(Build.VERSION.SDK_INT >= 27) {
            if (FullscreenActivity.level == 1) {
                GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (FullscreenActivity.level == 2) {
                GameActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The score may have changed in StatisticActivity while this screen was covered, so it is
        // shown again here.
        scoreText.setText(""+FullscreenActivity.score);
        if(Build.VERSION.SDK_INT >= 27) {
            if(FullscreenActivity.level == 1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(FullscreenActivity.level == 2){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
