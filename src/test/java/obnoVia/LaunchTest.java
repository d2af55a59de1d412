/*
 * Checks a fresh install's first start. The menu is ready with its buttons enabled, level 1 is
 * stored, and the letter table holds level-one rows for the de, nu and sh sets, some open and
 * active and the rest closed and inactive. No level-two rows exist yet, and no cursor is left
 * unclosed.
 */
package obnoVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vladimir.obnoVia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunShowsLevelOneMenuAndWritesLevelOneRows() {
        FullscreenActivity menu = launchMenu();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.imageButtonStart).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.progressBar).getVisibility());
        for (int id : new int[]{R.id.imageButtonLenSw, R.id.imageButtonStats, R.id.imageButtonLvl1,
                R.id.imageButtonLvl2, R.id.shareButton, R.id.settingButton, R.id.marketButton}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }
        assertEquals(1, menu.getPreferences(0).getInt("level", 0));

        // de ids run 0 to 59 (de60 is absent). de2 is open and active while de3 and de59 are
        // closed; nu0 is open and nu9 closed; sh11 is open.
        assertArrayEquals(new int[]{0, 1, 1}, row("de2"));
        assertArrayEquals(new int[]{0, 0, 0}, row("de3"));
        assertArrayEquals(new int[]{0, 0, 0}, row("de59"));
        assertArrayEquals(new int[]{0, 1, 1}, row("nu0"));
        assertArrayEquals(new int[]{0, 0, 0}, row("nu9"));
        assertArrayEquals(new int[]{0, 1, 1}, row("sh11"));
        // secde rows are only written once level two is chosen.
        assertNull(row("de60"));
        assertNull(row("secde0"));
        // Counts CloseGuard reports about cursors that were released without close(); any such
        // report fails the test.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("Cursor")).count());
    }
}
