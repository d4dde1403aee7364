/*
 * Opens the SQLite file at schema version 14. onCreate creates the four purchase tables from
 * TableUtils definitions. Any upgrade, whatever oldVersion is, drops those tables plus offer and
 * response and recreates them empty, so all stored rows are lost. There is no onDowngrade
 * override, so SQLiteOpenHelper's default throws when opening an older version number.
 */
package vending;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symerex.client.vending.db.TableUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "symerex_vending.db", null, 14);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(TableUtils.buildCreateTable("purchase"));
        database.execSQL(TableUtils.buildCreateTable("purchase_content"));
        database.execSQL(TableUtils.buildCreateTable("purchase_mhd"));
        database.execSQL(TableUtils.buildCreateTable("purchase_expired_trial"));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS offer");
        database.execSQL("DROP TABLE IF EXISTS purchase");
        database.execSQL("DROP TABLE IF EXISTS purchase_content");
        database.execSQL("DROP TABLE IF EXISTS purchase_mhd");
        database.execSQL("DROP TABLE IF EXISTS purchase_expired_trial");
        database.execSQL("DROP TABLE IF EXISTS response");
        // Recreating through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(database);
    }
}
