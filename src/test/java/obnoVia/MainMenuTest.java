/*
 * Exercises the main menu's dialogs and buttons: settings, sharing, switching letter sets and
 * levels, the rate prompt, and upgrading an older user database. Settings are compared two ways,
 * as saved in the menu's preferences and as loaded into FullscreenActivity's statics, so a value
 * that is written but not reloaded, or the reverse, shows up. Tests that need the full version
 * register both products, mark one paid and press buy in InappActivity. The database tests write
 * an old userDB with a lower version before launch, so opening it triggers the app's upgrade.
 */
package obnoVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.vladimir.obnoVia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainMenuTest extends AppTestBase {

    /**
     * The ARGB values the brushes carry. The loaded brush colour is compared against these.
     */
    private static final int BLACK = FullscreenActivity.BrushColor.b_black.argb;
    private static final int RED = FullscreenActivity.BrushColor.b_red.argb;
    /**
     * This order is the order of the booleans passed to assertSwitches and printed by saved and
     * loaded: sound, random, smaller, guides.
     */
    private static final int[] SWITCHES = {R.id.sound_switch, R.id.random_switch, R.id.smaller_switch, R.id.guides_switch};

    private static Dialog tap(int id) {
        // Acts on the most recently shown dialog and idles so the click's posted work runs before
        // the caller looks at it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
        return d;
    }

    private static void assertSwitches(Dialog d, boolean... checked) {
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(checked[i], ((Checkable) d.findViewById(SWITCHES[i])).isChecked());
        }
    }

    private static boolean highlighted(Dialog d, int id) {
        ImageButton b = d.findViewById(id);
        // A selected brush is recognised by having a drawable and a scale of exactly 1.3.
        return b.getDrawable() != null && b.getScaleX() == 1.3f;
    }

    private static String saved(SharedPreferences p) {
        // These defaults are the first-run state the dialog shows, so a file never saved reads
        // "true true false true 0".
        return p.getBoolean("sett_sound", true) + " " + p.getBoolean("sett_let_random", true) + " "
                + p.getBoolean("sett_smaller", false) + " " + p.getBoolean("sett_guides", true) + " "
                + p.getInt("sett_brushcolor", 0);
    }

    private static String loaded() {
        return FullscreenActivity.soundEnabled + " " + FullscreenActivity.randomLetters + " "
                + FullscreenActivity.smallerSize + " " + FullscreenActivity.guidesEnabled + " " + FullscreenActivity.brushColor;
    }

    @Test
    public void settingsOkSavesAndReloadsWhileCancelKeepsOldValues() {
        // Both products must be known, or the store disables its buy buttons.
        BillingClient.addProduct("adv_remove_plus_00", "1");
        BillingClient.addProduct("adv_remove_plus_01", "2");
        FullscreenActivity menu = launchMenu();
        SharedPreferences prefs = menu.getPreferences(0);
        click(menu, R.id.settingButton);
        Dialog d = ShadowDialog.getLatestDialog();
        assertSwitches(d, true, true, false, true);
        // The brush colour row is hidden before the full version is bought.
        assertEquals(View.GONE, d.findViewById(R.id.brushColorLL).getVisibility());
        // Every switch is flipped and then Cancel is pressed. Both the file and the loaded statics
        // must keep the defaults, with black as the loaded brush while the file still holds 0.
        for (int id : SWITCHES) d.findViewById(id).performClick();
        assertFalse(tap(R.id.sett_buttonCancel).isShowing());
        assertEquals("true true false true 0", saved(prefs));
        assertEquals("true true false true " + BLACK, loaded());

        // Marking the product paid and pressing buy unlocks the full version, after which the
        // colour row is shown.
        BillingClient.pay("adv_remove_plus_00");
        click(menu, R.id.marketButton);
        click(next(menu, InappActivity.class), R.id.buyButton);
        click(menu, R.id.settingButton);
        d = ShadowDialog.getLatestDialog();
        assertSwitches(d, true, true, false, true);
        assertEquals(View.VISIBLE, d.findViewById(R.id.brushColorLL).getVisibility());
        assertTrue(highlighted(d, R.id.sett_brush_black));
        // Choosing red moves the highlight away from black.
        tap(R.id.sett_brush_red);
        assertTrue(highlighted(d, R.id.sett_brush_red));
        assertFalse(highlighted(d, R.id.sett_brush_black));
        for (int id : SWITCHES) d.findViewById(id).performClick();
        // OK saves the flipped switches and red, and they are loaded back into the statics.
        assertFalse(tap(R.id.sett_buttonOk).isShowing());
        assertEquals("false false true false " + RED, saved(prefs));
        assertEquals("false false true false " + RED, loaded());

        // Reopening the dialog shows the saved switches and keeps red highlighted.
        click(menu, R.id.settingButton);
        assertSwitches(ShadowDialog.getLatestDialog(), false, false, true, false);
        assertTrue(highlighted(ShadowDialog.getLatestDialog(), R.id.sett_brush_red));
    }

    @Test
    public void shareStartsChooserForStoreLink() {
        FullscreenActivity menu = launchMenu();
        click(menu, R.id.shareButton);
        // The share button starts a chooser wrapping a plain-text send intent that carries the
        // app's store page address.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.vladimir.obnoVia",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void letterSetButtonCyclesDeNuShDe() {
        FullscreenActivity menu = launchMenu();
        View button = menu.findViewById(R.id.imageButtonLenSw);
        // Each click advances de to nu to sh and back to de. Each step gives the expected group,
        // letter count, size value and button image, and the statistics grid must list exactly
        // levelCount letters.
        Object[][] steps = {{"nu", 10, 44, R.drawable.switchbuttonnu}, {"sh", 12, 42, R.drawable.switchbuttonsh},
                {"de", 60, 60, R.drawable.switchbuttonen}};
        for (Object[] s : steps) {
            click(menu, R.id.imageButtonLenSw);
            assertEquals(s[0], FullscreenActivity.levelGroup);
            assertEquals(s[1], FullscreenActivity.levelCount);
            assertEquals(s[2], FullscreenActivity.levelSize);
            assertEquals(s[3], shadowOf(button.getBackground()).getCreatedFromResId());
            click(menu, R.id.imageButtonStats);
            StatisticActivity stats = next(menu, StatisticActivity.class);
            assertEquals(s[1], ((RecyclerView) stats.findViewById(R.id.rv_stat)).getAdapter().getItemCount());
            stats.finish();
        }
    }

    @Test
    public void levelSwitchWritesLevelTwoRowsOnceAndNextStartOpensStoredLevel() {
        FullscreenActivity menu = launchMenu();
        // Switching to nu first shows that choosing level two sets the group back to de.
        click(menu, R.id.imageButtonLenSw);
        click(menu, R.id.imageButtonLvl2);
        waitForSounds(menu);
        assertEquals("de", FullscreenActivity.levelGroup);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
        // Level two's layout has no settings button, and the set switch is hidden.
        assertNull(menu.findViewById(R.id.settingButton));
        assertEquals(View.GONE, menu.findViewById(R.id.imageButtonLenSw).getVisibility());
        assertEquals(2, menu.getPreferences(0).getInt("level", 0));
        assertEquals("sec", FullscreenActivity.levelPrefix);
        // Level-two rows use the sec prefix: secde1 is open and active, secde2 closed, and there
        // is no secde44.
        assertArrayEquals(new int[]{0, 1, 1}, row("secde1"));
        assertArrayEquals(new int[]{0, 0, 0}, row("secde2"));
        assertNull(row("secde44"));
        // Rates secde2 at 4 to show that relaunching and going back to level one leave level-two
        // rows as they are.
        putRow("secde2", 4, 1, 1);

        // A new launch reads level 2 from preferences and opens in landscape with the sec prefix.
        menu = launchMenu();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, menu.getRequestedOrientation());
        assertEquals("sec", FullscreenActivity.levelPrefix);

        click(menu, R.id.imageButtonLvl1);
        waitForSounds(menu);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, menu.getRequestedOrientation());
        assertTrue(menu.findViewById(R.id.settingButton).isEnabled());
        assertEquals(1, menu.getPreferences(0).getInt("level", 0));
        assertArrayEquals(new int[]{4, 1, 1}, row("secde2"));

        // Changing the set and then choosing level one again gives group de with size 60.
        click(menu, R.id.imageButtonLenSw);
        click(menu, R.id.imageButtonLvl1);
        waitForSounds(menu);
        assertEquals("de", FullscreenActivity.levelGroup);
        assertEquals(60, FullscreenActivity.levelSize);
    }

    /**
     * Instrumenting RateHelper makes its time reads follow the looper clock that idleFor advances.
     */
    @Test
    @Config(instrumentedPackages = "obnoVia.RateHelper")
    public void ratePromptCountsLaunchesWaitsADayAndHonoursLaterAndCancel() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        launchMenu();
        assertFalse(FullscreenActivity.rateDialogDue);
        // Round one: launches 1 to 5 all fall within 23 hours, so the prompt is not due. After one
        // more hour, launch 6 is past a day and the prompt is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        for (int i = 2; i <= 5; i++) {
            launchMenu();
            assertFalse(FullscreenActivity.rateDialogDue);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        FullscreenActivity menu = launchMenu();
        assertTrue(FullscreenActivity.rateDialogDue);

        // OK opens a market VIEW intent for the app's details.
        RateHelper.showRateDialog(menu);
        tap(R.id.buttonOk);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.vladimir.obnoVia", store.getDataString());

        RateHelper.showRateDialog(menu);
        // Later closes the dialog and resets launch_count to 0. The day has already passed, so
        // launches 1 to 4 are not enough and launch 5 makes the prompt due.
        assertFalse(tap(R.id.buttonLater).isShowing());
        assertEquals(0, rater.getLong("launch_count", -1));
        for (int i = 1; i <= 4; i++) {
            launchMenu();
            assertFalse(FullscreenActivity.rateDialogDue);
        }
        menu = launchMenu();
        assertTrue(FullscreenActivity.rateDialogDue);

        RateHelper.showRateDialog(menu);
        // After Cancel, the next launch is not due and the count stays at 5 instead of growing.
        tap(R.id.buttonCancel);
        launchMenu();
        assertFalse(FullscreenActivity.rateDialogDue);
        assertEquals(5, rater.getLong("launch_count", 0));
    }

    @Test
    public void versionThreeDatabaseIsMigratedToNewIds() {
        Context context = RuntimeEnvironment.getApplication();
        // Both first-run flags are marked done so the menu does not set this up as a new install.
        menuPreferences().edit()
                .putBoolean("isFirstRun", false).putBoolean("isFirstRun_lvl2", false).commit();
        // Writes a version-3 table with the full schema before launch, so the app's helper
        // upgrades it when it opens the database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("userDB"), null);
        old.execSQL("create table myTable (id text primary key, rate int, isOpen int, isActive int);");
        String[] ids = {"de10", "de11", "de61", "de271", "nu51", "sh61", "secde10", "secde221"};
        for (int i = 0; i < ids.length; i++) {
            // Row i gets rate i % 6 and isActive i % 2, which lets each old id be paired by index
            // with its new id. For example, index 3: de271 becomes de53 with rate 3, open, active
            // 1.
            old.execSQL("insert into myTable values (?, ?, 1, ?)", new Object[]{ids[i], i % 6, i % 2});
        }
        old.setVersion(3);
        old.close();

        launchMenu();
        String[] newIds = {"de0", "de1", "de11", "de53", "nu9", "sh11", "secde0", "secde43"};
        for (int i = 0; i < newIds.length; i++) {
            assertArrayEquals(newIds[i], new int[]{i % 6, 1, i % 2}, row(newIds[i]));
        }
        // The old ids no longer exist after migration.
        assertNull(row("de271"));
        assertNull(row("secde221"));
    }

    @Test
    public void versionOneAndTwoDatabasesGainTheirColumnAndAreMigratedToNewIds() {
        Context context = RuntimeEnvironment.getApplication();
        menuPreferences().edit()
                .putBoolean("isFirstRun", false).putBoolean("isFirstRun_lvl2", false).commit();
        // A version-1 table has only isActive and a version-2 table only isOpen; the upgrade adds
        // the missing column.
        String[] columns = {"isActive", "isOpen"};
        for (int version = 1; version <= 2; version++) {
            // Each round starts from a deleted database file.
            context.deleteDatabase("userDB");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("userDB"), null);
            old.execSQL("create table myTable (id text primary key, rate int, " + columns[version - 1] + " int);");
            old.execSQL("insert into myTable values ('de11', 4, 1)");
            old.execSQL("insert into myTable values ('secde221', 3, 1)");
            old.setVersion(version);
            old.close();

            launchMenu();
            // Version 1 keeps the stored 1 as isActive and the added isOpen reads 0. Version 2
            // keeps the stored 1 as isOpen and the added isActive reads 2.
            int[] defaults = version == 1 ? new int[]{0, 1} : new int[]{1, 2};
            assertArrayEquals(new int[]{4, defaults[0], defaults[1]}, row("de1"));
            assertArrayEquals(new int[]{3, defaults[0], defaults[1]}, row("secde43"));
            assertNull(row("de11"));
            // Closing the helper lets the next round delete the file and have the new one opened
            // and upgraded.
            FullscreenActivity.dbHelper.close();
        }
    }
}
