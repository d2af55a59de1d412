/*
 * Plays the drawing game end to end. It opens the game screen from the menu, sends touch events
 * along a path into the drawing view and advances time until scoring runs. It then checks the
 * shown rating, the stored row, the bonus stars added beside the view and the next letter. In
 * these tests DIAGONAL is always rated 0 and FILL rated 5. Frame callbacks are paused once the
 * game is laid out, so stars change only when a test resumes frames. Level-one results land in
 * "de" rows and level-two results in "secde" rows.
 */
package obnoVia.GameEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vladimir.obnoVia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import obnoVia.AppTestBase;
import obnoVia.FullscreenActivity;
import obnoVia.GameActivity;

public class GameTest extends AppTestBase {

    /** Zigzag filling the letter's box: matches the solid reference. */
    static final float[][] FILL = scribble(60, 40, 260, 330, 12);
    /** One stroke across the box: far from it. */
    static final float[][] DIAGONAL = {{60, 40}, {160, 186}, {260, 330}};

    /**
     * Builds a zigzag of two points per row, alternating direction each row. For FILL, rows =
     * (int)((330 - 40) / 12) + 1 = 24 + 1 = 25, giving 50 points from y 40 to y 328.
     */
    static float[][] scribble(float left, float top, float right, float bottom, float step) {
        int rows = (int) ((bottom - top) / step) + 1;
        float[][] p = new float[rows * 2][];
        for (int i = 0; i < rows; i++) {
            float y = top + i * step;
            p[2 * i] = new float[]{i % 2 == 0 ? left : right, y};
            p[2 * i + 1] = new float[]{i % 2 == 0 ? right : left, y};
        }
        return p;
    }

    /** Opens the game screen; once it is laid out, frames (and so the stars' wobble) wait. */
    static GameActivity startGame(FullscreenActivity menu) {
        click(menu, R.id.imageButtonStart);
        GameActivity game = next(menu, GameActivity.class);
        // Pausing the Choreographer after layout holds back frame callbacks, so star views stay
        // put until a test unpauses it.
        ShadowChoreographer.setPaused(true);
        return game;
    }

    static MyView myView(GameActivity game) {
        // The drawing view is the first child of frameLayout's first child. Its parent is the
        // group the star views are added to, so a child count of 1 means no stars.
        return (MyView) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.frameLayout)).getChildAt(0)).getChildAt(0);
    }

    static void touch(MyView view, int action, float[] point) {
        // Down time and event time are both now; the last argument is metaState 0.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, point[0], point[1], 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Traces the points, lifts the finger and waits the 1.4 s after which the game scores. */
    static void trace(MyView view, float[][] points) {
        touch(view, MotionEvent.ACTION_DOWN, points[0]);
        for (int i = 1; i < points.length; i++) touch(view, MotionEvent.ACTION_MOVE, points[i]);
        touch(view, MotionEvent.ACTION_UP, points[points.length - 1]);
        // Moves the paused looper clock forward 1.4 s so the delayed scoring task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    }

    static int shownRate() {
        // Compares by the drawable resource the rating image's background was created from, such
        // as R.drawable.rate0 or rate5.
        return shadowOf(GameActivity.imageRate.getBackground()).getCreatedFromResId();
    }

    static ViewGroup stars(MyView view) {
        return (ViewGroup) view.getParent();
    }

    @Test
    public void traceIsRatedShownStoredAndLeadsToTheNextLetter() {
        FullscreenActivity menu = launchMenu();
        GameActivity game = startGame(menu);
        MyView view = myView(game);
        String letter = view.letterId;

        // A 0 rating is still stored (rate 0, open, active), but the letter stays the same and no
        // stars appear.
        trace(view, DIAGONAL);
        assertEquals(R.drawable.rate0, shownRate());
        assertArrayEquals(new int[]{0, 1, 1}, row("de" + letter));
        assertEquals(letter, view.letterId);
        assertEquals(1, stars(view).getChildCount());

        // A 5 rating updates the row, adds five stars (1 + 5 children) and moves to a different
        // letter. The sound played is the raw resource "delet" plus that letter's sound index.
        trace(view, FILL);
        assertEquals(R.drawable.rate5, shownRate());
        assertArrayEquals(new int[]{5, 1, 1}, row("de" + letter));
        assertEquals(1 + 5, stars(view).getChildCount());
        String next = view.letterId;
        assertNotEquals(letter, next);
        int sound = FullscreenActivity.gameConfig.getSoundIndex(Integer.parseInt(next));
        assertTrue(shadowOf(FullscreenActivity.soundPool).wasResourcePlayed(
                game.getResources().getIdentifier("delet" + sound, "raw", game.getPackageName())));

        // Back finishes the game activity.
        click(game, R.id.imageButtonBack);
        assertTrue(game.isFinishing());
    }

    @Test
    public void bonusStarsAddToTheSavedScoreUpTo99() {
        FullscreenActivity menu = launchMenu();
        GameActivity game = startGame(menu);
        MyView view = myView(game);
        TextView scoreText = game.findViewById(R.id.textScore);
        trace(view, FILL);

        // Clicking one star banks a point at once: score 1 is saved and shown, and that star is
        // removed, leaving the view plus 4.
        stars(view).getChildAt(1).performClick();
        assertEquals(1, menu.getPreferences(0).getInt("Score", -1));
        assertEquals("1", scoreText.getText().toString());
        assertEquals(1 + 4, stars(view).getChildCount());

        // With frames running for 3 s, the four remaining stars are cleared and credited, so the
        // saved and shown score reaches 5.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, stars(view).getChildCount());
        assertEquals(5, menu.getPreferences(0).getInt("Score", -1));
        assertEquals("5", scoreText.getText().toString());

        ShadowChoreographer.setPaused(true);
        // With fullVersion set and the score at 96, one clicked star raises it to 98 and the next
        // stops at the cap of 99 instead of 100.
        FullscreenActivity.fullVersion = true;
        FullscreenActivity.score = 96;
        trace(view, FILL);
        stars(view).getChildAt(1).performClick();
        assertEquals(98, menu.getPreferences(0).getInt("Score", -1));
        stars(view).getChildAt(1).performClick();
        assertEquals(99, menu.getPreferences(0).getInt("Score", -1));
        assertEquals("99", scoreText.getText().toString());

        // At a score of 99, another 5-rated trace leaves four children: the view and three stars.
        trace(view, FILL);
        assertEquals(1 + 3, stars(view).getChildCount());
    }

    @Test
    public void aLowerRatingNeverOverwritesABetterOne() {
        GameActivity game = startGame(launchMenu());
        MyView view = myView(game);
        // Seeds a stored 5 before drawing a 0-rated path. The 0 is shown, but the stored 5 is
        // kept.
        putRow("de" + view.letterId, 5, 1, 1);
        String letter = view.letterId;

        trace(view, DIAGONAL);
        assertEquals(R.drawable.rate0, shownRate());
        assertArrayEquals(new int[]{5, 1, 1}, row("de" + letter));
    }

    @Test
    public void nextLetterSkipsInactiveOnesWrapsInOrderAndNeverRepeats() {
        // Turns random order off before the menu reads its settings.
        menuPreferences().edit().putBoolean("sett_let_random", false).commit();
        FullscreenActivity menu = launchMenu();
        // Makes de1 open but inactive. With 0, 1 and 2 active at first run, the ordered sequence
        // skips 1: 0, then 2, then wraps back to 0.
        putRow("de1", 0, 1, 0);
        MyView view = myView(startGame(menu));
        assertEquals("0", view.letterId);
        trace(view, FILL);
        assertEquals("2", view.letterId);
        trace(view, FILL);
        assertEquals("0", view.letterId);

        // Now de0 and de1 are the only active letters and the order is random, yet each of six
        // 5-rated traces must land on a letter other than the current one.
        FullscreenActivity.randomLetters = true;
        putRow("de2", 0, 1, 0);
        putRow("de1", 0, 1, 1);
        for (int i = 0; i < 6; i++) {
            String letter = view.letterId;
            trace(view, FILL);
            assertNotEquals(letter, view.letterId);
        }
    }

    @Test
    public void levelTwoRatesTheWideLettersIntoTheirOwnRows() {
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.imageButtonLvl2);
        waitForSounds(menu);
        MyView view = myView(startGame(menu));
        String letter = view.letterId;
        // Level two starts on letter 0 or 1.
        assertTrue(letter.equals("0") || letter.equals("1"));

        // A vertical stroke rates 0. The extra 100 ms lets pending work settle before the next
        // trace.
        trace(view, new float[][]{{20, 30}, {30, 400}});
        assertEquals(R.drawable.rate0, shownRate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A horizontal stroke rates 5 and is stored under the secde prefix. The level-one de row
        // for the same letter stays at rate 0, open and active.
        trace(view, new float[][]{{20, 150}, {170, 150}});
        assertEquals(R.drawable.rate5, shownRate());
        assertArrayEquals(new int[]{5, 1, 1}, row("secde" + letter));
        assertArrayEquals(new int[]{0, 1, 1}, row("de" + letter));
    }
}
