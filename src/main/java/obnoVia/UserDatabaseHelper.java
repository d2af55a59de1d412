/*
 * Stores one row per game item, holding rate, isOpen and isActive, in table myTable of the SQLite
 * database userDB. onCreate builds the current schema. onUpgrade adds the columns that older
 * versions lacked, and the step from version 3 to 4 rewrites every item id into a new numbering by
 * calling migrateEntry once per section and level. All those calls share one cursor over the
 * table.
 */
package obnoVia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    public UserDatabaseHelper(Context context) {
        // Schema version 4. onUpgrade takes a version 1 or 2 table to version 3, then on to 4 as
        // 3→4 does.
        super(context, "userDB", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, an insert with CONFLICT_REPLACE in migrateEntry
        // overwrites any row that already has the same id.
        db.execSQL("create table myTable (id text primary key ," +
                "rate int ," +
                "isOpen int ," +
                "isActive int);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion >= 3 && oldVersion == 1) {
            db.execSQL("ALTER TABLE myTable ADD COLUMN isOpen int DEFAULT 0");
            if (newVersion > 3) onUpgrade(db, 3, newVersion);
        } else {
            if (newVersion >= 3 && oldVersion == 2) {
                db.execSQL("ALTER TABLE myTable ADD COLUMN isActive int DEFAULT 2");
                if (newVersion > 3) onUpgrade(db, 3, newVersion);
            } else {
                if(newVersion==4 && oldVersion==3) {
                    // One cursor over all rows is opened before any row is changed, reused by
                    // every migrateEntry call, and closed at the end.
                    Cursor cursor = db.query("myTable", null,
                            null, null,
                            null, null, null);

                    // Each code gets two levels per section: 27 sections for getCodeDe, 5 for
                    // getCodeNu and 6 for getCodeSh, then 22 more for getCodeDe with the prefix
                    // "sec".
                    for (int section = 0; section < 27; section++)
                        for (int level = 0; level < 2; level++)
                            migrateEntry(db,
                                    cursor,
                                    "",
                                    FullscreenActivity.gameConfig.getCodeDe(),
                                    section,
                                    level);
                    for (int section = 0; section < 5; section++)
                        for (int level = 0; level < 2; level++)
                            migrateEntry(db,
                                    cursor,
                                    "",
                                    FullscreenActivity.gameConfig.getCodeNu(),
                                    section,
                                    level);
                    for (int section = 0; section < 6; section++)
                        for (int level = 0; level < 2; level++)
                            migrateEntry(db,
                                    cursor,
                                    "",
                                    FullscreenActivity.gameConfig.getCodeSh(),
                                    section,
                                    level);

                    for (int section = 0; section < 22; section++)
                        for (int level = 0; level < 2; level++)
                            migrateEntry(db,
                                    cursor,
                                    "sec",
                                    FullscreenActivity.gameConfig.getCodeDe(),
                                    section,
                                    level);
                    cursor.close();
                }
            }
        }
    }

    // Moves a row's values from the old id scheme to the new one
    private void migrateEntry(SQLiteDatabase db, Cursor cursor, String prefix, String codeLetterType, int section, int level){
        String oldId = prefix + codeLetterType + (section + 1) + level;
        String id ="";
        int rate =0;
        int isOpen=0;
        int isActive=0;
        // With an empty table nothing is read or written.
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex("id");
            int rateColIndex = cursor.getColumnIndex("rate");
            int isOpenColIndex = cursor.getColumnIndex("isOpen");
            int isActiveColIndex = cursor.getColumnIndex("isActive");
            // Scans every row for the old id; since id is the primary key, at most one row
            // matches.
            do {
                id = cursor.getString(idColIndex);
                if(id.equals(oldId)) {
                    rate = cursor.getInt(rateColIndex);
                    isOpen = cursor.getInt(isOpenColIndex);
                    isActive = cursor.getInt(isActiveColIndex);
                }
            } while (cursor.moveToNext());
            id =prefix + codeLetterType + Integer.toString(section * 2 + level);
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",id);
            contentValues.put("rate",rate);
            contentValues.put("isOpen",isOpen);
            contentValues.put("isActive",isActive);
            // Second pass over the same cursor: only when a row with the old id exists is it
            // deleted and the new-id row inserted, replacing any row that already has the new id.
            if (cursor.moveToFirst()) {
                int secondIdColIndex = cursor.getColumnIndex("id");
                do {
                    id = cursor.getString(secondIdColIndex);
                    if(id.equals(oldId)) {
                        db.delete("myTable","id = ?",new String[]{oldId});
                        db.insertWithOnConflict("myTable",null,contentValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } while (cursor.moveToNext());
            }
        }
    }

}
