/*
 * Covers buying the two in-app products and how the app treats purchase flags stored in
 * preferences. Products are registered with BillingClient and marked paid before buy is pressed,
 * so a click without pay stands for a purchase that did not go through. Results are read from the
 * menu's isFull and isFullPlus flags, from letter rows, from the store buttons' text and enabled
 * state, and from the game screen's ad frame.
 */
package obnoVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.vladimir.obnoVia.R;

import org.junit.Test;

public class PurchaseTest extends AppTestBase {

    /**
     * Buying FULL sets isFull only. Buying PLUS sets both flags and opens every letter.
     */
    private static final String FULL = "adv_remove_plus_00", PLUS = "adv_remove_plus_01";

    private static InappActivity openStore(FullscreenActivity menu) {
        click(menu, R.id.marketButton);
        return next(menu, InappActivity.class);
    }

    private static void assertButton(InappActivity store, int id, String text, boolean enabled) {
        Button b = store.findViewById(id);
        assertEquals(text, b.getText().toString());
        assertEquals(enabled, b.isEnabled());
    }

    private static void addProducts() {
        BillingClient.addProduct(FULL, "1,99 €");
        BillingClient.addProduct(PLUS, "3,99 €");
    }

    private static int adsVisibility(FullscreenActivity menu) {
        click(menu, R.id.imageButtonStart);
        return next(menu, GameActivity.class).findViewById(R.id.adsFL).getVisibility();
    }

    @Test
    public void paidFullPlusUnlocksAllLevelsAndStoreShowsDone() {
        addProducts();
        FullscreenActivity menu = launchMenu();
        InappActivity store = openStore(menu);
        assertButton(store, R.id.buyButton, "1,99 €", true);
        assertButton(store, R.id.buyButton_01, "3,99 €", true);
        // A rated but closed letter checks that unlocking opens it without losing its rate.
        putRow("de5", 3, 0, 0);

        // Paying for PLUS opens and activates every de, nu, sh and secde row tried, and de5 keeps
        // rate 3.
        BillingClient.pay(PLUS);
        click(store, R.id.buyButton_01);

        SharedPreferences prefs = menu.getPreferences(0);
        assertTrue(prefs.getBoolean("isFull", false));
        assertTrue(prefs.getBoolean("isFullPlus", false));
        assertArrayEquals(new int[]{3, 1, 1}, row("de5"));
        for (String id : new String[]{"de59", "nu9", "sh11", "secde0", "secde43"}) {
            assertArrayEquals(id, new int[]{0, 1, 1}, row(id));
        }
        store = openStore(menu);
        // A reopened store shows both products as done and disables their buttons.
        assertButton(store, R.id.buyButton, store.getString(R.string.purchase_done), false);
        assertButton(store, R.id.buyButton_01, store.getString(R.string.purchase_done), false);
    }

    @Test
    public void unknownProductsDisableStoreAndUnpaidClickChangesNothing() {
        // With no products registered, both buttons show the error text and are disabled.
        InappActivity store = openStore(launchMenu());
        assertButton(store, R.id.buyButton, store.getString(R.string.purchase_error), false);
        assertButton(store, R.id.buyButton_01, store.getString(R.string.purchase_error), false);

        addProducts();
        FullscreenActivity menu = launchMenu();
        // Pressing buy without paying leaves both flags false and de3 closed, and both products
        // stay for sale.
        click(openStore(menu), R.id.buyButton_01);

        assertFalse(menu.getPreferences(0).getBoolean("isFull", false));
        assertFalse(menu.getPreferences(0).getBoolean("isFullPlus", false));
        assertArrayEquals(new int[]{0, 0, 0}, row("de3"));
        store = openStore(menu);
        assertButton(store, R.id.buyButton, "1,99 €", true);
        assertButton(store, R.id.buyButton_01, "3,99 €", true);
    }

    @Test
    public void startWithoutStorePurchaseLocksStoredVersions() {
        FullscreenActivity menu = launchMenu();
        putRow("de2", 4, 1, 1);
        putRow("de5", 3, 1, 1);
        // isFull is set by hand with no purchase recorded. The next launch clears it, and de5
        // stays open with rate 3.
        menu.getPreferences(0).edit().putBoolean("isFull", true).commit();

        menu = launchMenu();
        assertFalse(menu.getPreferences(0).getBoolean("isFull", true));
        assertArrayEquals(new int[]{3, 1, 1}, row("de5"));

        // With isFullPlus also set, the relaunch clears both flags and resets letters. de2 stays
        // open and active but its rate drops from 4 to 0, and de5 goes to 0, 0, 0.
        menu.getPreferences(0).edit().putBoolean("isFull", true).putBoolean("isFullPlus", true).commit();
        menu = launchMenu();
        assertFalse(menu.getPreferences(0).getBoolean("isFull", true));
        assertFalse(menu.getPreferences(0).getBoolean("isFullPlus", true));
        assertArrayEquals(new int[]{0, 1, 1}, row("de2"));
        assertArrayEquals(new int[]{0, 0, 0}, row("de5"));
    }

    @Test
    public void fullVersionHidesGameAdsAndLeavesOnlyUpgradeForSale() {
        addProducts();
        FullscreenActivity menu = launchMenu();
        // The game screen's ad frame is visible while the app is free.
        assertEquals(View.VISIBLE, adsVisibility(menu));

        // Buying FULL alone hides the ads and marks its button done. de3 stays closed and PLUS
        // stays for sale.
        BillingClient.pay(FULL);
        click(openStore(menu), R.id.buyButton);

        assertTrue(menu.getPreferences(0).getBoolean("isFull", false));
        assertFalse(menu.getPreferences(0).getBoolean("isFullPlus", false));
        assertArrayEquals(new int[]{0, 0, 0}, row("de3"));
        InappActivity store = openStore(menu);
        assertButton(store, R.id.buyButton, store.getString(R.string.purchase_done), false);
        assertButton(store, R.id.buyButton_01, "3,99 €", true);
        assertEquals(View.GONE, adsVisibility(menu));
    }
}
