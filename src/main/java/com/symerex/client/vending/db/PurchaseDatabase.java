/*
 * Keeps purchases in the SQLite table purchase_content. getPurchases reads every row,
 * savePurchases upserts a batch, and clearPurchases deletes all rows. Each method is synchronized
 * on the instance, fetches a fresh handle from the helper, and logs errors instead of rethrowing
 * them. Rows are converted through PurchaseMapper in both directions.
 */
package com.symerex.client.vending.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.symerex.client.rest.data.PurchasedData;

import vending.DatabaseHelper;

import android.database.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;


public final class PurchaseDatabase {

    public final DatabaseHelper helper;
    /**
     * Overwritten with the handle fetched at the start of every method, so it is not relied on
     * between calls.
     */
    public SQLiteDatabase database;

    /**
     * VendingManager reuses this shared instance when it is set and builds its own
     * PurchaseDatabase otherwise; nothing in this class assigns it.
     */
    public static PurchaseDatabase instance;

    public static final Logger logger = org.slf4j.LoggerFactory.getLogger(PurchaseDatabase.class);

    public PurchaseDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    // ==============================================================================================
    // Accessor methods
    // ==============================================================================================

    public synchronized ArrayList<PurchasedData> getPurchases() {
        ArrayList<PurchasedData> purchases = new ArrayList<>();
        String table = "purchase_" + "content";
        Cursor dbCursor = null;
        try {
            database = helper.getWritableDatabase();

            // Null selection, grouping and ordering arguments select every row, with the columns
            // listed by PurchaseTableColumn.
            dbCursor = database.query(table, PurchaseTableColumn.getColumnNames(), null, null, null, null, null);

            // On an empty table moveToFirst returns false, so an empty list is returned.
            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {
                    PurchasedData purchase = PurchaseMapper.fromCursor(dbCursor);
                    purchases.add(purchase);
                    dbCursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            // If reading fails part way, the rows mapped before the error are still returned.
            logger.error("SQLiteException getting purchases for table {}: {}", "content", e.getMessage());
        } catch (SQLException e) {
            logger.error("SQLException getting purchases for table {}: {}", "content", e.getMessage());
        } finally {
            if (dbCursor != null)
                dbCursor.close();
        }
        return purchases;
    }

    public synchronized void savePurchases(List<PurchasedData> purchases) {
        try {
            database = helper.getWritableDatabase();
            // All inserts share one transaction. If any insert fails, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch, so saving three purchases
            // where the second fails stores none.
            database.beginTransaction();

            for (PurchasedData purchase : purchases) {
                ContentValues item = PurchaseMapper.toContentValues(purchase);
                String table = "purchase_" + "content";
                // CONFLICT_REPLACE replaces an existing row that clashes on a unique or
                // primary-key column instead of failing.
                database.insertWithOnConflict(table, null, item, SQLiteDatabase.CONFLICT_REPLACE);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void clearPurchases() {
        final String table = "purchase_" + "content";
        try {
            database = helper.getWritableDatabase();
            database.beginTransaction();

            // A null where clause deletes every row but keeps the table.
            database.delete(table, null, null);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("error removing purchases table {}: {}",
                    "content", e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

}
