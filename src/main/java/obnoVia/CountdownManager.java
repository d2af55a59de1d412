/*
 * Keeps one reward countdown for the app: the lazily created instance drives a static
 * CountDownTimer whose ticks publish the remaining time to FullscreenActivity.rewardTimeLeft.
 */
package obnoVia;

import android.os.CountDownTimer;

public class CountdownManager {

    private static           CountdownManager instance;
    private static CountDownTimer timer;
    private static final     Object lock     = new Object();

    public static CountdownManager getInstance(){
        if(instance==null){
            synchronized (lock){
                instance=new CountdownManager();
            }
        }
        return instance;
    }

    /**
     * Counts down the reward duration, storing the remaining milliseconds in rewardTimeLeft each
     * second and 0 when it finishes.
     */
    void startTimer(){
        // Cancelling the earlier timer first stops two timers from both writing rewardTimeLeft.
        if (timer != null) timer.cancel();
        // Ticks every 1000 ms across the configured reward duration.
        timer = new CountDownTimer(FullscreenActivity.gameConfig.getRewardDuration(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                FullscreenActivity.rewardTimeLeft=millisUntilFinished;
            }
            @Override
            public void onFinish() {
                FullscreenActivity.rewardTimeLeft=0;
            }
        }.start();
    }

}
