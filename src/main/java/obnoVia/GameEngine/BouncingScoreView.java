/*
 * Shows a tappable, rocking score icon at a random spot inside a FrameLayout and turns either a
 * tap or a timeout into score points. setup builds two rotations that restart each other through
 * onAnimationEnd, sizes the view from the screen and starts a timer. A tap cancels that timer and
 * removes the view at once. When the timer ends instead, it drops the click handler and flies the
 * view to an edge before removing it. Both paths raise FullscreenActivity.score, show it in the
 * textScore view found by climbing to rootLL, and commit it to preferences, while onMeasure places
 * the view by setting random margins on the layoutParams created in setup.
 */
package obnoVia.GameEngine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vladimir.obnoVia.R;

import java.util.Random;

import obnoVia.FullscreenActivity;

public class BouncingScoreView extends AppCompatImageView implements Animation.AnimationListener {
    RotateAnimation rotateForward;
    RotateAnimation rotateBackward;
    TranslateAnimation flyAnimation;
    /**
     * Created in setup and later given margins by onMeasure, so setup must run before the first
     * measure pass.
     */
    FrameLayout.LayoutParams layoutParams;
    View selfView;
    /**
     * The last random margins picked in normal mode, which quick mode reuses so the icon stays
     * where it was.
     */
    int marginLeft;
    int marginTop;
    CountDownTimer countDownTimer;
    boolean quickMode = false;
    /**
     * Grows by one each time the timer runs out; in quick mode the side becomes screen/(6 +
     * 2*hitCount), e.g. hitCount 2 gives screenWidth/10.
     */
    int hitCount = 0;

    public BouncingScoreView(Context context) {
        super(context);
        setup();
    }

    // Таймер сначала удаляет обработчик нажатий,
    // а потом атрибут анимация одновременно с удалением элемента из родительского view
    void setup(){
        selfView = this;

        // Программное создание,
        // поэтому задаем нужные значения
        this.setImageResource(R.drawable.startoanim);

        // Swings from -10° to 12° around the view's centre; onAnimationEnd swaps it with
        // rotateBackward, so the icon keeps rocking without a repeat count.
        rotateForward = new RotateAnimation(-10f, 12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateForward.setAnimationListener(this);

        rotateBackward = new RotateAnimation(10f, -12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateBackward.setAnimationListener(this);
        rotateForward.setInterpolator(new LinearInterpolator());
        rotateForward.setDuration(350);
        rotateBackward.setInterpolator(new LinearInterpolator());
        rotateBackward.setDuration(350);

        this.requestLayout();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        // Начальный размер
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            // quickMode and hitCount are still false and 0 when the constructor calls setup, so
            // this branch and the one below apply only if setup runs again after they change.
            if (quickMode) {
                layoutParams = new FrameLayout.LayoutParams(screenWidth / (6 + hitCount*2), screenWidth / (6 + hitCount*2));
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new FrameLayout.LayoutParams(screenHeight / 6, screenHeight / 6);
            if (quickMode) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight / (6 + hitCount*2), screenHeight / (6 + hitCount*2));
            }
        }

        this.setLayoutParams(layoutParams);
        this.startAnimation(rotateForward);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Stops the timeout so onFinish cannot animate or score a view that is
                        // being removed.
                        countDownTimer.cancel();

                        // Each step is capped separately, so 97 with fullVersion goes to 99 and 98
                        // stops at 99.
                        if (FullscreenActivity.score < 99) FullscreenActivity.score++;
                        if (FullscreenActivity.score < 99 && FullscreenActivity.fullVersion) FullscreenActivity.score++;

                        View tempView = selfView;
                        while (tempView.getId() != R.id.rootLL) tempView = ((View)tempView.getParent());
                        LinearLayout laySc = (LinearLayout) tempView;
                        TextView textScore = laySc.findViewById(R.id.textScore);

                        textScore.setText("" + FullscreenActivity.score);
                        SharedPreferences.Editor e = FullscreenActivity.preferences.edit();
                        e.putInt("Score", FullscreenActivity.score);
                        // commit writes synchronously, so the saved score is on disk before the
                        // view is removed.
                        e.commit();

                        FrameLayout tempLayout = (FrameLayout) getParent();
                        selfView.setAnimation(null);
                        tempLayout.removeView(selfView);
            }
        });

        // Lasts 1500 ms, or 20 ms in quick mode; the 10 ms ticks do nothing, and only onFinish
        // matters.
        countDownTimer = new CountDownTimer (quickMode ? 20:1500, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // With the handler gone, a tap during the flight cannot score a second time.
                setOnClickListener(null);

                View tempView = selfView;
                while (tempView.getId() != R.id.rootLL) tempView = ((View)tempView.getParent());
                LinearLayout laySc = (LinearLayout) tempView;
                final TextView textScore = laySc.findViewById(R.id.textScore);

                if (FullscreenActivity.level == 1) {
                    // Level 1 moves the left edge to the parent's horizontal middle and the top to
                    // the parent's top; e.g. parent 1080 wide with the view at (300, 500) gives
                    // deltas of +240 and -500. Other levels move to the left edge at half the
                    // parent's height.
                    flyAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ((View)selfView.getParent()).getWidth() / 2 - selfView.getX(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -selfView.getY());
                }
                else {
                    flyAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -selfView.getX(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ((View)selfView.getParent()).getHeight() / 2 - selfView.getY());
                }
                flyAnimation.setDuration(500);
                if  (quickMode) flyAnimation.setDuration(500);

                flyAnimation.setInterpolator(new AccelerateInterpolator());

                selfView.startAnimation(flyAnimation);

                hitCount++;
                // Repeats the tap path's scoring and removal once the flight ends, so either path
                // adds the same points.
                flyAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (FullscreenActivity.score < 99) FullscreenActivity.score++;
                        if (FullscreenActivity.score < 99 && FullscreenActivity.fullVersion) FullscreenActivity.score++;

                        textScore.setText("" + FullscreenActivity.score);
                        SharedPreferences.Editor se = FullscreenActivity.preferences.edit();
                        se.putInt("Score", FullscreenActivity.score);
                        se.commit();

                        FrameLayout tempLayout = (FrameLayout) getParent();
                        selfView.setAnimation(null);
                        tempLayout.removeView(selfView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        };
        countDownTimer.start();
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        // Only the two rotations hand off here; flyAnimation has its own listener, so once the
        // flight starts the rocking is not restarted.
        if (rotateForward.equals(this.getAnimation())) this.startAnimation(rotateBackward);
        else if (rotateBackward.equals(this.getAnimation())) this.startAnimation(rotateForward);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Assumes the parent is a FrameLayout that already has a size.
            FrameLayout tempLayout = (FrameLayout) getParent();
            int maxW;
            int maxH;

            maxW = tempLayout.getWidth();
            maxH = tempLayout.getHeight();

            int rndY = 0;
            int rndX = 0;
            // Portrait keeps a sixth of the width clear for the icon, landscape a fifth of the
            // height; nextInt needs a positive bound, e.g. a 1080×1600 portrait parent gives rndY
            // below 1419 and rndX below 899.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Random rand = new Random();
                 rndY = rand.nextInt(maxH - maxW / 6 - 1);
                 rand = new Random();
                 rndX = rand.nextInt(maxW - maxW / 6 - 1);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Random rand = new Random();
                rndY = rand.nextInt(maxH - maxH / 5 - 1);
                rand = new Random();
                rndX = rand.nextInt(maxW - maxH / 5 - 1);
            }

            layoutParams.setMargins(rndX, rndY, 0, 0);
            // Quick mode overrides the new random values with the stored ones, and only normal
            // mode updates the store.
            if (quickMode) layoutParams.setMargins(marginLeft, marginTop, 0, 0);
            else {
                marginLeft = rndX;
                marginTop = rndY;
            }

            this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
