/*
 * Drives the statistics screen: a grid with one tile per letter of the current set, the saved
 * score at the top and a video button that adds points. Tests seed the score in the menu's
 * preferences and letter rows in the database, open the screen from the menu, and read tiles
 * through the RecyclerView's view holders (rate icon, background, picture and its alpha). Tapping
 * a tile's picture either buys a closed letter with points or switches an open one on or off. Time
 * is advanced on the main looper to test the video button's cooldown.
 */
package obnoVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.vladimir.obnoVia.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class StatisticsTest extends AppTestBase {

    private static void seedScore(int score) {
        // Written before launch so the menu starts with this score.
        menuPreferences().edit().putInt("Score", score).commit();
    }

    private static StatisticActivity openStats() {
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.imageButtonStats);
        return next(menu, StatisticActivity.class);
    }

    private static View tile(StatisticActivity stats, int position) {
        RecyclerView rv = stats.findViewById(R.id.rv_stat);
        // Only positions the grid has bound have a holder, so tests stay within the first rows.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(StatisticActivity stats, int position) {
        tile(stats, position).findViewById(R.id.statBack).performClick();
        idle();
    }

    private static int rateIcon(StatisticActivity stats, int position) {
        ImageView rate = tile(stats, position).findViewById(R.id.statRate);
        return shadowOf(rate.getDrawable()).getCreatedFromResId();
    }

    private static int background(StatisticActivity stats, int position) {
        return shadowOf(tile(stats, position).getBackground()).getCreatedFromResId();
    }

    private static BitmapDrawable picture(StatisticActivity stats, int position) {
        return (BitmapDrawable) ((ImageView) tile(stats, position).findViewById(R.id.statBack)).getDrawable();
    }

    private static int pictureAlpha(StatisticActivity stats, int position) {
        return ((ImageView) tile(stats, position).findViewById(R.id.statBack)).getImageAlpha();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String scoreText(StatisticActivity stats) {
        return ((TextView) stats.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void statisticsShowOneTilePerLetterWithItsState() {
        seedScore(7);
        FullscreenActivity menu = launchMenu();
        // Three open states: de3 rated 5 and active, de4 rated 3 with isActive 2, and de5 rated 2
        // but inactive.
        putRow("de3", 5, 1, 1);
        putRow("de4", 3, 1, 2);
        putRow("de5", 2, 1, 0);
        click(menu, R.id.imageButtonStats);
        StatisticActivity stats = next(menu, StatisticActivity.class);

        RecyclerView rv = stats.findViewById(R.id.rv_stat);
        assertEquals("7", scoreText(stats));
        // The de set has 60 letters in 4 columns, and tile 0 has a bitmap picture.
        assertEquals(60, rv.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNotNull(picture(stats, 0).getBitmap());

        // Icons follow the rate. Closed de6 shows the price icon and a dimmed picture (alpha 100).
        // Active tiles get the green background and the inactive one the plain background.
        assertEquals(R.drawable.ratestat0, rateIcon(stats, 0));
        assertEquals(R.drawable.ratestat5, rateIcon(stats, 3));
        assertEquals(R.drawable.ratestat3, rateIcon(stats, 4));
        assertEquals(R.drawable.ratestat2, rateIcon(stats, 5));
        assertEquals(R.drawable.ratestatprice, rateIcon(stats, 6));
        assertEquals(R.drawable.statbackgreen, background(stats, 3));
        assertEquals(R.drawable.statbackgreen, background(stats, 4));
        assertEquals(R.drawable.statback, background(stats, 5));
        assertEquals(255, pictureAlpha(stats, 5));
        assertEquals(100, pictureAlpha(stats, 6));
        // Showing the screen rewrites de4's isActive from 2 to 1.
        assertArrayEquals(new int[]{0, 1, 1}, row("de4"));
    }

    @Test
    public void openingClosedTileCostsTwentyPoints() {
        // Starting from 25 points, opening closed de3 costs 20 and leaves 5. The tile shows the
        // rate-0 icon at full alpha.
        seedScore(25);
        StatisticActivity stats = openStats();

        tap(stats, 3);
        assertEquals(5, FullscreenActivity.preferences.getInt("Score", 0));
        assertArrayEquals(new int[]{0, 1, 1}, row("de3"));
        assertEquals("5", scoreText(stats));
        assertEquals(R.drawable.ratestat0, rateIcon(stats, 3));
        assertEquals(255, pictureAlpha(stats, 3));

        // With only 5 points, tapping closed de4 changes nothing: the score stays 5, the row stays
        // closed and the price icon remains.
        tap(stats, 4);
        assertEquals(5, FullscreenActivity.preferences.getInt("Score", 0));
        assertArrayEquals(new int[]{0, 0, 0}, row("de4"));
        assertEquals("5", scoreText(stats));
        assertEquals(R.drawable.ratestatprice, rateIcon(stats, 4));
    }

    @Test
    public void openTilesSwitchOffOnlyWhileMoreThanTwoAreActive() {
        StatisticActivity stats = openStats();

        tap(stats, 0);
        assertArrayEquals(new int[]{0, 1, 0}, row("de0"));
        assertEquals(R.drawable.statback, background(stats, 0));

        tap(stats, 1);
        assertArrayEquals(new int[]{0, 1, 1}, row("de1"));

        tap(stats, 0);
        assertArrayEquals(new int[]{0, 1, 1}, row("de0"));
        assertEquals(R.drawable.statbackgreen, background(stats, 0));
    }

    @Test
    public void freeVersionVideoAddsFiftyCappedAtNinetyNine() {
        // 30 + 50 = 80 and the button disables. On a new statistics screen the free version offers
        // it again, and 80 + 50 = 130 is capped to 99.
        seedScore(30);
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.imageButtonStats);
        StatisticActivity stats = next(menu, StatisticActivity.class);
        View video = stats.findViewById(R.id.imageButtonVideo);
        assertTrue(video.isEnabled());

        click(stats, R.id.imageButtonVideo);
        assertEquals("80", scoreText(stats));
        assertEquals(80, FullscreenActivity.preferences.getInt("Score", 0));
        assertFalse(video.isEnabled());

        click(stats, R.id.imageButtonBack);
        click(menu, R.id.imageButtonStats);
        stats = next(menu, StatisticActivity.class);
        click(stats, R.id.imageButtonVideo);
        assertEquals("99", scoreText(stats));
        assertEquals(99, FullscreenActivity.preferences.getInt("Score", 0));
    }

    @Test
    public void fullVersionVideoWaitsTwoMinutesBetweenBonuses() {
        // Buys the full version first, through the store screen.
        BillingClient.addProduct("adv_remove_plus_00", "1 EUR");
        BillingClient.addProduct("adv_remove_plus_01", "2 EUR");
        BillingClient.pay("adv_remove_plus_00");
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.marketButton);
        click(next(menu, InappActivity.class), R.id.buyButton);
        assertTrue(FullscreenActivity.fullVersion);

        click(menu, R.id.imageButtonStats);
        StatisticActivity stats = next(menu, StatisticActivity.class);
        View video = stats.findViewById(R.id.imageButtonVideo);
        TextView label = stats.findViewById(R.id.label_ad_tw);
        // Each round the button is still disabled after 119 s and enabled after 121 s with an
        // empty label. A click then adds 50 (0 to 50, then 50 + 50 capped at 99) and disables it
        // again.
        for (int expected : new int[]{50, 99}) {
            pass(119);
            assertFalse(video.isEnabled());
            pass(2);
            assertTrue(video.isEnabled());
            assertEquals("", label.getText().toString());

            click(stats, R.id.imageButtonVideo);
            assertEquals("" + expected, scoreText(stats));
            assertEquals(expected, FullscreenActivity.preferences.getInt("Score", 0));
            assertFalse(video.isEnabled());
        }
    }

    /**
     * Instrumenting GameActivity makes its time reads follow the looper clock that pass()
     * advances.
     */
    @Test
    @Config(instrumentedPackages = "obnoVia.GameActivity")
    public void gameScreenOpensStatisticsOncePerClick() {
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.imageButtonStart);
        GameActivity game = next(menu, GameActivity.class);
        // After 61 s, the first click records a new interstitial time and the second click, right
        // after, does not. Each click must start exactly one statistics activity.
        pass(61);

        for (int i = 0; i < 2; i++) {
            long before = FullscreenActivity.gameConfig.lastInterstitialTime;
            click(game, R.id.imageButtonStatsGL);
            assertEquals(i == 0, FullscreenActivity.gameConfig.lastInterstitialTime > before);
            assertEquals(StatisticActivity.class.getName(),
                    shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(game).getNextStartedActivity());
        }
    }

    @Test
    public void levelTwoGridHasSixColumnsOfItsOwnLetters() {
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.imageButtonLvl2);
        waitForSounds(menu);
        click(menu, R.id.imageButtonStats);
        StatisticActivity stats = next(menu, StatisticActivity.class);

        RecyclerView rv = stats.findViewById(R.id.rv_stat);
        // Level two lists 44 letters in 6 columns. secde1 is open with rate 0, and secde2 is
        // closed.
        assertEquals(44, rv.getAdapter().getItemCount());
        assertEquals(6, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNotNull(picture(stats, 0).getBitmap());
        assertEquals(R.drawable.ratestat0, rateIcon(stats, 1));
        assertEquals(R.drawable.ratestatprice, rateIcon(stats, 2));
    }
}
