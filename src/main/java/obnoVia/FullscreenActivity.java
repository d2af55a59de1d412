/*
 * Runs the game's start menu: it loads saved settings into public static fields, connects to
 * Google Play Billing, picks a portrait or landscape layout by the saved level, and sets up that
 * layout's buttons. On a first run it seeds one SQLite row per level in "myTable", keyed by prefix
 * + group code + index, with a rate and open/active flags. Billing results turn the full and
 * full-plus flags on or off. Gaining full-plus opens every level row and keeps its rate; losing it
 * resets all rows to their first-run state. Sounds load in a background task while the menu
 * buttons stay disabled. loadSettings must run before initViews, because initViews reads level,
 * isFirstRun and fullVersion.
 */
package obnoVia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vladimir.obnoVia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click listener serves every menu button and dispatches on the view id, so each button that
 * initViews binds needs a matching case in onClick.
 */
public class FullscreenActivity extends Activity implements View.OnClickListener {

    /**
     * Each constant carries an ARGB int. The brushColor setting stores that int rather than the
     * enum, and defaults to b_black.argb when the key is absent.
     */
    public enum BrushColor {b_black ( 0xFF000000 ),
                            b_red   ( 0xFFEE0000 ),
                            b_green ( 0xFF00CC00 ),
                            b_blue  ( 0xFF0028BF ),
                            b_voilet( 0xFF60009F ),
                            b_random( 0xFFFFFFFF );
        public final int argb;
        BrushColor(int argb)    { this.argb = argb;                 }
    } //для выбора цвета

    /**
     * Reassigned for every level row: each write opens the writable database and closes it again
     * before the next index.
     */
    SQLiteDatabase database;

    /**
     * Recreated with preferences.edit() before each group of writes. commit() writes
     * synchronously, so the value is on disk before the next line runs.
     */
    SharedPreferences.Editor editor;


    /**
     * Loaded from the "isFull" and "isFullPlus" keys. Only the unlock and lock methods below
     * change them, and they persist each change at once.
     */
    public static boolean fullVersion, fullPlusVersion;

    /**
     * Static, so it outlives the activity instance. initBilling builds a new client on every call
     * and replaces this reference.
     */
    public static BillingClient billingClient;

    /**
     * Filled asynchronously by querySkuDetails with entries keyed by SKU id. It stays empty until
     * the first OK response arrives.
     */
    public static Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /**
     * The current level selection. A row id is levelPrefix + levelGroup + index; for example,
     * prefix "sec", the De code and index 3 give "sec" + code + "3". populateDatabase and
     * resetDatabase reuse these fields as loop state and leave them at prefix "" with the De group
     * and count.
     */
    public static int levelCount, levelSize;
    public static String levelPrefix, levelGroup;


    /**
     * Replaced in onCreate after the previous pool is released. loadSounds fills it and stores the
     * returned ids in the arrays below.
     */
    public static SoundPool soundPool;
    /**
     * Set only by loadSettings from the "sett_" preference keys, with defaults there.
     */
    public static boolean soundEnabled, randomLetters, smallerSize, guidesEnabled;
    public static int brushColor;
    /**
     * Holds -1 when the "Score" key is absent. initViews turns that into 0.
     */
    public static int score;
    /**
     * Both default to true. They are cleared and persisted once the matching level rows have been
     * seeded in initViews.
     */
    public static boolean isFirstRun, isFirstRunLvl2;
    /**
     * Chooses the layout and orientation: 1 gives portrait with activity_fullscreen, 2 gives
     * landscape with activity_fullscreen_lvl2.
     */
    public static int level;
    /**
     * Set once at the end of onCreate from RateHelper.
     */
    public static boolean rateDialogDue;



    public static GameSettings gameConfig;
    public static UserDatabaseHelper dbHelper;
    public static SharedPreferences preferences;


    /**
     * Initialised in every onCreate from gameConfig.getRewardDuration().
     */
    public static long rewardTimeLeft;


    /**
     * Obtained and started in initViews, but only when fullVersion is set.
     */
    public static CountdownManager rewardCountdown;


    /**
     * Allocated in initViews with sizes from gameConfig and filled by loadSounds. Slot 0 of
     * lvl1SoundIds is never loaded and stays 0.
     */
    public static int[] lvl1SoundIds;
    public static int[] lvl2SoundIds;

    /**
     * settingButton and marketButton are bound only on the level-1 layout. On level 2 they stay
     * unbound, which is why every use of them is guarded by level == 1.
     */
    ImageButton startButton, lenSwitchButton, statsButton, lvl1Button, lvl2Button, shareButton, settingButton, marketButton;
    ProgressBar progressBar, progressBarSecond;

    /**
     * Opens every level row in all four groups (De, Nu, Sh with prefix "", then De with prefix
     * "sec") and keeps any rate already stored. For each index it scans the whole table for a
     * matching id: on a match the stored rate is copied into the new values; otherwise rate 0 is
     * used. Example: a stored row De+"2" with rate 3 is rewritten as rate 3, isOpen 1, isActive 1.
     * A missing row De+"5" is written with rate 0. The selection fields are overwritten as loop
     * state.
     */
    private void populateDatabase() {
        // перепроверяем еще раз,
        // если ключ уже есть, то
        // обновляем только колличество звезд



        levelPrefix = "";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getLevelCountDe();

        // Runs once per index from 0 to levelCount-1. A count of 0 writes nothing for this group.
        for (int j = 0; j < levelCount; j++) {
            boolean isUpdated = false;
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);

            // Opened per row and closed at the end of the iteration, so no connection stays open
            // between indices.
            database = dbHelper.getWritableDatabase();
            // With no selection and no WHERE clause this returns every row; the loop below finds
            // the match by comparing ids itself.
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            // An empty table makes moveToFirst false. The row then falls through to the insert
            // with rate 0.
            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        // Copies the previous rating so that unlocking keeps the player's earned
                        // rates.
                        int rate = cursorCheckKey.getInt(cursorCheckKey.getColumnIndex("rate"));
                        values.put("rate", rate);
                        values.put("isOpen", 1);
                        values.put("isActive", 1);
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            // No row had this id, so a new one is written with rate 0 and open.
            if (!isUpdated) {
                values.put("rate", 0);
                values.put("isOpen", 1);
                values.put("isActive", 1);
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        // Same steps for the Nu group.
        levelGroup = gameConfig.getCodeNu();
        levelCount = gameConfig.getLevelCountNu();

        for (int j = 0; j < levelCount; j++) {
            boolean isUpdated = false;
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);


            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        int rate = cursorCheckKey.getInt(cursorCheckKey.getColumnIndex("rate"));
                        values.put("rate", rate);
                        values.put("isOpen", 1);
                        values.put("isActive", 1);
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                values.put("rate", 0);
                values.put("isOpen", 1);
                values.put("isActive", 1);
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        // Same steps for the Sh group.
        levelGroup = gameConfig.getCodeSh();
        levelCount = gameConfig.getLevelCountSh();
        for (int j = 0; j < levelCount; j++) {
            boolean isUpdated = false;
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);


            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        int rate = cursorCheckKey.getInt(cursorCheckKey.getColumnIndex("rate"));
                        values.put("rate", rate);
                        values.put("isOpen", 1);
                        values.put("isActive", 1);
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                values.put("rate", 0);
                values.put("isOpen", 1);
                values.put("isActive", 1);
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        // Second-level rows use the "sec" prefix with the De code and the second-level count.
        levelPrefix = "sec";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getSecondLevelCount();
        for (int j = 0; j < levelCount; j++) {
            boolean isUpdated = false;
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);


            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        int rate = cursorCheckKey.getInt(cursorCheckKey.getColumnIndex("rate"));
                        values.put("rate", rate);
                        values.put("isOpen", 1);
                        values.put("isActive", 1);
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                values.put("rate", 0);
                values.put("isOpen", 1);
                values.put("isActive", 1);
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }


        // Puts the selection back to the level-1 De values, whatever was selected before the call.
        levelPrefix = "";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getLevelCountDe();
    }

    /**
     * Binds the buttons of the layout most recently passed to setContentView, so it must run after
     * every layout change. Called from onCreate and from the two level buttons. It then seeds
     * level rows when a first-run flag is set, sizes the sound arrays and starts the background
     * sound load.
     */
    private void initViews() {
        startButton = findViewById(R.id.imageButtonStart);
        startButton.setOnClickListener(this);

        lenSwitchButton = findViewById(R.id.imageButtonLenSw);
        lenSwitchButton.setOnClickListener(this);

        statsButton = findViewById(R.id.imageButtonStats);
        statsButton.setOnClickListener(this);

        lvl1Button = findViewById(R.id.imageButtonLvl1);
        lvl1Button.setOnClickListener(this);

        lvl2Button = findViewById(R.id.imageButtonLvl2);
        lvl2Button.setOnClickListener(this);

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        progressBarSecond = findViewById(R.id.progressBar2);

        // These two buttons exist only on the level-1 layout.
        if (level == 1) {
            settingButton = findViewById(R.id.settingButton);
            settingButton.setOnClickListener(this);
        }

        if (level == 1) {
            marketButton = findViewById(R.id.marketButton);
            marketButton.setOnClickListener(this);
        }

        if (fullVersion) {
            rewardCountdown = CountdownManager.getInstance();
            rewardCountdown.startTimer();
        }

        // Turns the "no saved score" value -1 into 0.
        if (score == -1)
            score = 0;



        // First run: writes the level-1 rows with rate 0. De opens indices 0 to 2, Nu opens only
        // index 0, and Sh opens every index. Example: a De count of 10 opens De0 to De2 and locks
        // De3 to De9.
        if (isFirstRun) {

            // Relies on the caller having set levelPrefix to "" and the De group and count. The
            // level-1 branch of onCreate does this.
            for (int j = 0; j < levelCount; j++) {
                ContentValues values = new ContentValues();
                values.put("id", levelPrefix + levelGroup + j);
                values.put("rate", 0);

                if ((j == 0) || (j == 1) || (j == 2)) {

                    values.put("isOpen", 1);
                    values.put("isActive", 1);

                } else {

                    values.put("isOpen", 0);
                    values.put("isActive", 0);

                }
                // Unlike populateDatabase, a matching row does not keep its rate. The same freshly
                // built values, with rate 0, are written whether or not a match is found.
                boolean isUpdated = false;
                database = dbHelper.getWritableDatabase();
                Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

                if (cursorCheckKey.moveToFirst()) {
                    int idIdx = cursorCheckKey.getColumnIndex("id");

                    String rateKey = levelPrefix + levelGroup + j;
                    do {
                        if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                            database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            isUpdated = true;
                        }
                    } while (cursorCheckKey.moveToNext());
                }
                cursorCheckKey.close();
                if (!isUpdated) {
                    database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.close();
            }
            levelGroup = gameConfig.getCodeNu();
            levelCount = gameConfig.getLevelCountNu();

            for (int j = 0; j < levelCount; j++) {
                ContentValues values = new ContentValues();
                values.put("id", levelPrefix + levelGroup + j);
                values.put("rate", 0);

                // In the Nu group only index 0 starts open.
                if (j == 0) {

                    values.put("isOpen", 1);
                    values.put("isActive", 1);

                } else {
                    values.put("isOpen", 0);
                    values.put("isActive", 0);

                }
                boolean isUpdated = false;
                database = dbHelper.getWritableDatabase();
                Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

                if (cursorCheckKey.moveToFirst()) {
                    int idIdx = cursorCheckKey.getColumnIndex("id");

                    String rateKey = levelPrefix + levelGroup + j;
                    do {
                        if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                            database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            isUpdated = true;
                        }
                    } while (cursorCheckKey.moveToNext());
                }
                cursorCheckKey.close();
                if (!isUpdated) {
                    database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.close();
            }
            levelGroup = gameConfig.getCodeSh();
            levelCount = gameConfig.getLevelCountSh();

            for (int j = 0; j < levelCount; j++) {
                ContentValues values = new ContentValues();
                values.put("id", levelPrefix + levelGroup + j);
                values.put("rate", 0);
                // Every Sh index starts open and active.
                values.put("isOpen", 1);
                values.put("isActive", 1);

                boolean isUpdated = false;
                database = dbHelper.getWritableDatabase();
                Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

                if (cursorCheckKey.moveToFirst()) {
                    int idIdx = cursorCheckKey.getColumnIndex("id");

                    String rateKey = levelPrefix + levelGroup + j;
                    do {
                        if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                            database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            isUpdated = true;
                        }
                    } while (cursorCheckKey.moveToNext());
                }
                cursorCheckKey.close();
                if (!isUpdated) {
                    database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.close();
            }
            // Restores the level-1 De selection that the seeding loops overwrote.
            levelPrefix = "";
            levelGroup = gameConfig.getCodeDe();
            levelCount = gameConfig.getLevelCountDe();
            // Persists the current level and clears isFirstRun, so this seeding happens once per
            // install of the preferences file.
            editor = preferences.edit();

            editor.putInt("level", level);
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            isFirstRun = false;
        } else if (isFirstRunLvl2) {
            levelPrefix = "sec";
            levelGroup = gameConfig.getCodeDe();
            levelCount = gameConfig.getSecondLevelCount();

            for (int j = 0; j < levelCount; j++) {
                ContentValues values = new ContentValues();
                values.put("id", levelPrefix + levelGroup + j);
                values.put("rate", 0);

                // Second-level rows open indices 0 and 1; the rest start locked.
                if ((j == 0) || (j == 1)) {

                    values.put("isOpen", 1);
                    values.put("isActive", 1);

                } else {

                    values.put("isOpen", 0);
                    values.put("isActive", 0);

                }
                boolean isUpdated = false;
                database = dbHelper.getWritableDatabase();
                Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

                if (cursorCheckKey.moveToFirst()) {
                    int idIdx = cursorCheckKey.getColumnIndex("id");

                    String rateKey = levelPrefix + levelGroup + j;
                    do {
                        if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                            database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            isUpdated = true;
                        }
                    } while (cursorCheckKey.moveToNext());
                }
                cursorCheckKey.close();
                if (!isUpdated) {
                    database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.close();
            }
            // Restores the selection from the requested orientation: portrait gives the level-1 De
            // values, landscape gives the "sec" values. Any other orientation leaves the "sec"
            // values set by the loop.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                levelPrefix = "";
                levelGroup = gameConfig.getCodeDe();
                levelCount = gameConfig.getLevelCountDe();
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                levelPrefix = "sec";
                levelGroup = gameConfig.getCodeDe();
                levelCount = gameConfig.getSecondLevelCount();
            }
            editor = preferences.edit();
            editor.putInt("level", level);
            editor.putBoolean("isFirstRun_lvl2", false);
            editor.commit();
            isFirstRunLvl2 = false;
        }

        // New arrays are allocated on each call, so ids from an earlier load are no longer held in
        // them.
        lvl1SoundIds = new int[gameConfig.getFirstLevelSoundCount()];
        lvl2SoundIds = new int[gameConfig.getSecondLevelSoundCount()];


        // onPreExecute and onPostExecute run on the UI thread around the background loadSounds.
        // Buttons are disabled and the start button is hidden until every sound has been
        // requested.
        AsyncTask<Void, Void, Void> load = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                loadSounds();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                lenSwitchButton.setEnabled(false);
                statsButton.setEnabled(false);
                lvl1Button.setEnabled(false);
                lvl2Button.setEnabled(false);
                shareButton.setEnabled(false);
                // Guarded because settingButton is unbound on the level-2 layout.
                if (level == 1)
                    settingButton.setEnabled(false);
                if (level == 1)
                    marketButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBarSecond.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onPostExecute(Void result) {
                lenSwitchButton.setEnabled(true);
                statsButton.setEnabled(true);
                lvl1Button.setEnabled(true);
                lvl2Button.setEnabled(true);
                shareButton.setEnabled(true);
                // Same level-1 guard as in onPreExecute.
                if (level == 1)
                    settingButton.setEnabled(true);
                if (level == 1)
                    marketButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                progressBarSecond.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            }
        };
        // Starts the task. initViews returns before the sounds are loaded.
        load.execute();
    }

    /**
     * Copies every saved setting into the static fields, using these defaults when a key is
     * absent: score -1, both first-run flags true, level 1, sound on, random letters on, smaller
     * size off, guides on, black brush, and both paid flags off. Being static, it can be called
     * with any preferences object.
     */
    public static void loadSettings(SharedPreferences preferences) {
        score = preferences.getInt("Score", -1);
        isFirstRun = preferences.getBoolean("isFirstRun", true);
        isFirstRunLvl2 = preferences.getBoolean("isFirstRun_lvl2", true);
        level = preferences.getInt("level", 1);
        soundEnabled = preferences.getBoolean("sett_sound", true);
        randomLetters = preferences.getBoolean("sett_let_random", true);
        smallerSize = preferences.getBoolean("sett_smaller", false);
        guidesEnabled = preferences.getBoolean("sett_guides", true);
        brushColor = preferences.getInt("sett_brushcolor", BrushColor.b_black.argb);
        fullVersion = preferences.getBoolean("isFull", false);
        fullPlusVersion = preferences.getBoolean("isFullPlus", false);

    }

    /**
     * Builds a new billing client whose listener handles fresh purchases, then connects. Once
     * setup reports OK it requests SKU details and rechecks owned purchases. Purchased
     * "adv_remove_plus_00" unlocks full and "adv_remove_plus_01" unlocks full-plus; each is then
     * acknowledged. An empty owned list locks both, a null list changes nothing, and a non-empty
     * list with no matching purchased item also leaves both flags as they were.
     */
    private void initBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // With pending purchases enabled, a purchase can arrive in a pending state. Both loops
        // below skip it with the PURCHASED check.
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                int responseCode = billingResult.getResponseCode();

                // Any other response code, such as a user cancel, and a null list are ignored.
                if ((responseCode == BillingClient.BillingResponseCode.OK) && (list != null)) {

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // The two SKU checks are separate ifs, so one list can trigger both
                        // unlocks.
                        if (TextUtils.equals(list.get(i).getSku(), "adv_remove_plus_00")) {
                            unlockFull();
                            handlePurchase(list.get(i));
                        }
                        if (TextUtils.equals(list.get(i).getSku(), "adv_remove_plus_01")) {
                            unlockFullPlus();
                            handlePurchase(list.get(i));

                        }

                    }
                }
            }
        });
        billingClient = builder.build();

        // The disconnect callback does nothing here. onResume calls initBilling again, which
        // builds and connects a fresh client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are queried only after setup succeeds, because the queries need a
                // connected client.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    querySkuDetails();

                    List<Purchase> purchasesList = queryPurchases();

                    if (purchasesList != null) {
                        if (purchasesList.size() > 0) {
                            for (int i = 0; i < purchasesList.size(); i++) {
                                if (purchasesList.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                String purchaseId = purchasesList.get(i).getSku();
                                if (TextUtils.equals("adv_remove_plus_00", purchaseId)) {
                                    unlockFull();
                                    handlePurchase(purchasesList.get(i));
                                }
                                if (TextUtils.equals("adv_remove_plus_01", purchaseId)) {
                                    unlockFullPlus();
                                    handlePurchase(purchasesList.get(i));
                                }
                            }
                        } else {
                            // No owned purchases: both flags are cleared, and if full-plus was
                            // set, lockFullPlus also resets the level rows.
                            lockFull();
                            lockFullPlus();
                        }
                    }

                }
            }
        });

    }

    /**
     * Runs on the AsyncTask's background thread. Resources are looked up by name from the current
     * levelGroup, so the sounds match the selection at the time initViews ran. Any exception from
     * one item is swallowed, which leaves that slot at 0 and lets the loop continue. Progress
     * marks are 2 at a quarter of the De level count (for example at i == 5 when the count is 20),
     * 5 after the first loop, and 7 halfway through the second.
     */
    private void loadSounds() {

        // Starts at 1, so with a sound count of 5 it loads levelGroup+"let1" to levelGroup+"let4".
        for (int i = 1; i < gameConfig.getFirstLevelSoundCount(); i++) {
            try {
                lvl1SoundIds[i] = soundPool.load(this, getResources().getIdentifier(levelGroup + "let" + i, "raw", getPackageName()), 1);
            } catch (Exception e) {
            }
            if (i == gameConfig.getLevelCountDe() / 4)
                progressBar.setProgress(2);
        }

        progressBar.setProgress(5);

        // Runs from 1 up to the second-level count inclusive, loading "sec" + levelGroup + "let" +
        // i.
        for (int i = 1; i < gameConfig.getSecondLevelCount() + 1; i++) {
            try {
                lvl2SoundIds[i] = soundPool.load(this, getResources().getIdentifier("sec" + levelGroup + "let" + i, "raw", getPackageName()), 1);
            } catch (Exception e) {
            }
            if (i == gameConfig.getSecondLevelCount() / 2)
                progressBar.setProgress(7);

        }
    }


    /**
     * Sets the static flag and persists it with commit, so the next loadSettings sees it.
     */
    private void unlockFull() {

        editor = preferences.edit();
        fullVersion = true;
        editor.putBoolean("isFull", true);
        editor.commit();

    }

    /**
     * Full-plus implies full. The database is opened only on the false-to-true change, so a
     * restart that finds the same purchase again does not rewrite the rows. The flag is set after
     * populateDatabase finishes.
     */
    private void unlockFullPlus() {

        unlockFull();

        if (!fullPlusVersion) {
            populateDatabase();
        }

        editor = preferences.edit();
        fullPlusVersion = true;
        editor.putBoolean("isFullPlus", true);
        editor.commit();

    }

    /**
     * Clears the static flag and persists it.
     */
    private void lockFull() {

        editor = preferences.edit();
        fullVersion = false;
        editor.putBoolean("isFull", false);
        editor.commit();

    }

    /**
     * Clearing full-plus also clears full. The rows are reset only on the true-to-false change, so
     * ratings are wiped once and not on every later check.
     */
    private void lockFullPlus() {

        lockFull();

        if (fullPlusVersion) {
            resetDatabase();

        }

        editor = preferences.edit();
        fullPlusVersion = false;
        editor.putBoolean("isFullPlus", false);
        editor.commit();

    }

    /**
     * Asks the client for in-app purchases and returns the list; the caller checks it for null.
     */
    private List<Purchase> queryPurchases() {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /**
     * Requests details for both SKUs. Each OK response stores every item under its SKU id,
     * replacing earlier entries with the same key. A non-OK response leaves the map unchanged.
     */
    private void querySkuDetails() {

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

        List<String> skuList = new ArrayList<>();
        skuList.add("adv_remove_plus_00");
        skuList.add("adv_remove_plus_01");
        skuDetailsParamsBuilder.setSkusList(skuList);
        skuDetailsParamsBuilder.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    for (SkuDetails skuDetails : skuDetailsList) {

                        // Qualified with the class name because the loop variable hides the static
                        // field.
                        FullscreenActivity.skuDetails.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });

    }




    /**
     * Returns every level row to its first-run state, with rate 0 everywhere. De opens indices 0
     * to 2, Nu opens index 0, Sh opens all, and the "sec" rows open indices 0 and 1. It writes the
     * same values whether or not a row with the id exists, then restores the level-1 De selection.
     */
    private void resetDatabase() {

        levelPrefix = "";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getLevelCountDe();

        for (int j = 0; j < levelCount; j++) {
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);
            values.put("rate", 0);

            if ((j == 0) || (j == 1) || (j == 2)) {

                values.put("isOpen", 1);
                values.put("isActive", 1);

            } else {

                values.put("isOpen", 0);
                values.put("isActive", 0);

            }
            boolean isUpdated = false;
            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        levelGroup = gameConfig.getCodeNu();
        levelCount = gameConfig.getLevelCountNu();

        for (int j = 0; j < levelCount; j++) {
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);
            values.put("rate", 0);

            if (j == 0) {

                values.put("isOpen", 1);
                values.put("isActive", 1);

            } else {
                values.put("isOpen", 0);
                values.put("isActive", 0);

            }
            boolean isUpdated = false;
            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        levelGroup = gameConfig.getCodeSh();
        levelCount = gameConfig.getLevelCountSh();

        for (int j = 0; j < levelCount; j++) {
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);
            values.put("rate", 0);
            values.put("isOpen", 1);
            values.put("isActive", 1);

            boolean isUpdated = false;
            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }
        // Second-level rows, keyed with the "sec" prefix and the De code.
        levelPrefix = "sec";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getSecondLevelCount();

        for (int j = 0; j < levelCount; j++) {
            ContentValues values = new ContentValues();
            values.put("id", levelPrefix + levelGroup + j);
            values.put("rate", 0);

            if ((j == 0) || (j == 1)) {

                values.put("isOpen", 1);
                values.put("isActive", 1);

            } else {

                values.put("isOpen", 0);
                values.put("isActive", 0);

            }
            boolean isUpdated = false;
            database = dbHelper.getWritableDatabase();
            Cursor cursorCheckKey = database.query("myTable", null, null, null, null, null, null);

            if (cursorCheckKey.moveToFirst()) {
                int idIdx = cursorCheckKey.getColumnIndex("id");

                String rateKey = levelPrefix + levelGroup + j;
                do {
                    if (cursorCheckKey.getString(idIdx).equals(rateKey)) {
                        database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        isUpdated = true;
                    }
                } while (cursorCheckKey.moveToNext());
            }
            cursorCheckKey.close();
            if (!isUpdated) {
                database.insertWithOnConflict("myTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.close();
        }

        // Same restore as at the end of populateDatabase.
        levelPrefix = "";
        levelGroup = gameConfig.getCodeDe();
        levelCount = gameConfig.getLevelCountDe();

    }

    /**
     * Acknowledges the purchase by its token; Play Billing refunds purchases that are never
     * acknowledged. The listener ignores the result, so a repeat call for an owned purchase
     * changes nothing here.
     */
    public void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };
        billingClient.acknowledgePurchase(params, listener);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingButton:
                SettingsDialog.showSettings(this);
                break;
            case R.id.marketButton:
                Intent intent = new Intent(this, InappActivity.class);
                startActivity(intent);
                break;
            case R.id.imageButtonStart:
                intent = new Intent(this, GameActivity.class);
                startActivity(intent);
                break;
            // Cycles the group Sh to De to Nu to Sh and updates the button image to match.
            // Example: with Nu selected, neither test matches, so the else branch picks Sh. Every
            // branch sets the prefix to "", so pressing this on level 2, where the group is De,
            // moves to the plain Nu rows.
            case R.id.imageButtonLenSw:

                if (levelGroup.equals(gameConfig.getCodeSh())) {
                    levelPrefix = "";
                    levelGroup = gameConfig.getCodeDe();
                    levelCount = gameConfig.getLevelCountDe();
                    levelSize = gameConfig.getLevelSizeDe();
                    lenSwitchButton.setBackground(getResources().getDrawable(R.drawable.switchbuttonen));
                } else if (levelGroup.equals(gameConfig.getCodeDe())) {
                    levelPrefix = "";
                    levelGroup = gameConfig.getCodeNu();
                    levelCount = gameConfig.getLevelCountNu();
                    levelSize = gameConfig.getLevelSizeNu();
                    lenSwitchButton.setBackground(getResources().getDrawable(R.drawable.switchbuttonnu));
                } else {
                    levelPrefix = "";
                    levelGroup = gameConfig.getCodeSh();
                    levelCount = gameConfig.getLevelCountSh();
                    levelSize = gameConfig.getLevelSizeSh();
                    lenSwitchButton.setBackground(getResources().getDrawable(R.drawable.switchbuttonsh));
                }

                break;
            case R.id.imageButtonStats:
                intent = new Intent(this, StatisticActivity.class);
                startActivity(intent);
                break;
            // Swaps in the level-1 layout, then calls initViews so the button fields point at the
            // new views. The level is saved before initViews, which may persist it again.
            case R.id.imageButtonLvl1:

                setContentView(R.layout.activity_fullscreen);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                editor = preferences.edit();
                levelPrefix = "";
                levelGroup = gameConfig.getCodeDe();
                levelCount = gameConfig.getLevelCountDe();
                level = 1;
                levelSize = gameConfig.getLevelSizeDe();
                editor.putInt("level", level);
                editor.commit();
                initViews();

                // Set after initViews, because before it these fields still pointed at the
                // previous layout's buttons.
                lvl1Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl1on));
                lvl2Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl2off));

                break;

            // Same as the level-1 case, but landscape and with the "sec" selection and
            // second-level size.
            case R.id.imageButtonLvl2:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setContentView(R.layout.activity_fullscreen_lvl2);

                levelPrefix = "sec";
                levelGroup = gameConfig.getCodeDe();
                levelCount = gameConfig.getSecondLevelCount();

                editor = preferences.edit();
                levelSize = gameConfig.getSecondLevelSize();
                level = 2;
                editor.putInt("level", level);
                editor.commit();
                initViews();

                lvl1Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl1off));
                lvl2Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl2on));

                break;
            // Opens a chooser to send plain text: the store page address built from the
            // app_package_id string resource.
            case R.id.shareButton:

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.app_package_id);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                Intent share = Intent.createChooser(shareIntent, getResources().getString(R.string.shareTitle));
                startActivity(share);
                break;
            default:
                break;
        }

    }

    /**
     * For level 1 or 2 the reported orientation is replaced with portrait before the superclass
     * sees it; any other level passes it through unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        if (level == 1 || level == 2)
            cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(cfg);
    }

    /**
     * Order matters here: settings must be loaded before billing and the layout choice, because
     * both read level and the paid flags. A level other than 1 or 2 sets no layout and binds no
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        gameConfig = new GameSettings().getNext();
        rewardTimeLeft = gameConfig.getRewardDuration();
        // The pool is static and survives activity recreation, so the previous one is released
        // before it is replaced.
        if (soundPool != null) soundPool.release();
        // A maximum of one stream means only one sound plays at a time, on the notification audio
        // stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);

        super.onCreate(savedInstanceState);
        dbHelper = new UserDatabaseHelper(this);
        // Activity-private preferences. Other code reaches them through the static preferences
        // field.
        preferences = getPreferences(MODE_PRIVATE);
        loadSettings(preferences);

        initBilling();

        if (level == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_fullscreen);
            levelPrefix = "";
            levelGroup = gameConfig.getCodeDe();
            levelCount = gameConfig.getLevelCountDe();
            levelSize = gameConfig.getLevelSizeDe();
            initViews();
        } else if (level == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_fullscreen_lvl2);
            levelPrefix = "sec";
            levelGroup = gameConfig.getCodeDe();
            levelCount = gameConfig.getSecondLevelCount();
            levelSize = gameConfig.getSecondLevelSize();
            initViews();


            // Only the level-2 path switches the level images; level 1 relies on the layout's own
            // drawables.
            lvl1Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl1off));
            lvl2Button.setImageDrawable(getResources().getDrawable(R.drawable.lvl2on));


        }

        rateDialogDue = RateHelper.shouldShowRateDialog(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // From API level 27 on, the orientation for the current level is requested again at each
        // pause, restart and resume; earlier API levels skip this.
        if (Build.VERSION.SDK_INT >= 27) {
            if (level == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (level == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (Build.VERSION.SDK_INT >= 27) {
            if (level == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (level == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 27) {
            if (level == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (level == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Runs on every resume, including the first one after onCreate, so a launch builds two
        // clients and the second replaces the static reference. Owned purchases are rechecked each
        // time.
        initBilling();
    }

}
