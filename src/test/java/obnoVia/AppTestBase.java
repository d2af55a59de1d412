/*
 * Shared base for the Robolectric tests. Before each test it clears static app state. Its helpers
 * start the main menu and wait for it, follow one activity to the activity it started, and read or
 * write rows of the app's myTable. Every helper that acts on the UI idles the main looper
 * afterwards, so work posted by click handlers has run before a test asserts. row and putRow go
 * through FullscreenActivity.dbHelper, and the tests only call them after a menu has been
 * launched.
 */
package obnoVia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.vladimir.obnoVia.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launches the app as the launcher does and reads what it stored. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before every test. These statics live on the activity class and survive from one test
     * to the next, so without clearing them, products, SKU details or a running reward countdown
     * from an earlier test would change the next one.
     */
    @Before
    public void resetStaticState() {
        BillingClient.reset();
        FullscreenActivity.skuDetails.clear();
        FullscreenActivity.rewardCountdown = null;
    }

    /** The main menu's own preferences (Activity.getPreferences), reachable before it starts. */
    protected static SharedPreferences menuPreferences() {
        // Lets a test seed settings, such as first-run flags or letter order, before launchMenu
        // creates the activity that reads them. Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(FullscreenActivity.class.getName(), 0);
    }

    /** Starts the main menu and waits until its sounds have loaded. */
    protected static FullscreenActivity launchMenu() {
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // start button only becomes visible once the sounds are ready, and waitForSounds polls for
        // that.
        FullscreenActivity menu = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        waitForSounds(menu);
        return menu;
    }

    protected static void waitForSounds(Activity menu) {
        // Polls up to 2000 times, sleeping 5 ms each round (about 10 s of sleep in all), and runs
        // due main-looper tasks each round so load callbacks can post. If the button never shows,
        // the loop just ends and later assertions fail.
        for (int i = 0; i < 2000 && menu.findViewById(R.id.imageButtonStart).getVisibility() != View.VISIBLE; i++) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever was posted after the button became visible.
        idle();
    }

    protected static void idle() {
        // Runs only the tasks already due on the paused main looper and leaves the clock where it
        // is, so delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Starts the activity that {@code from} asked for, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Pops the next recorded start intent. If nothing was started it is null, and getComponent
        // fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the target from that same intent so it gets the extras the source put in.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** {rate, isOpen, isActive} of a myTable row, or null when there is none. */
    protected static int[] row(String id) {
        try (Cursor c = FullscreenActivity.dbHelper.getReadableDatabase()
                .query("myTable", null, "id = ?", new String[]{id}, null, null, null)) {
            // Null means no row for that id, which tests use to show an id was never written or
            // was migrated away.
            if (!c.moveToFirst()) return null;
            return new int[]{c.getInt(c.getColumnIndex("rate")), c.getInt(c.getColumnIndex("isOpen")),
                    c.getInt(c.getColumnIndex("isActive"))};
        }
    }

    protected static void putRow(String id, int rate, int isOpen, int isActive) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("id", id);
        v.put("rate", rate);
        v.put("isOpen", isOpen);
        v.put("isActive", isActive);
        // CONFLICT_REPLACE replaces any row with the same id, so a test can force any state on a
        // letter over what the app wrote.
        FullscreenActivity.dbHelper.getWritableDatabase().insertWithOnConflict("myTable", null, v,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }
}
