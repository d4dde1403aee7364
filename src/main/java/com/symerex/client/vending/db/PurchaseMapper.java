/*
 * Converts a PurchasedData to and from a purchase_content row, using the column names given by
 * PurchaseTableColumn. toContentValues builds the values that savePurchases inserts. fromCursor
 * rebuilds one purchase from the cursor's current row for getPurchases. Null columns read back as
 * -1 for the id and the long fields, and as null for the string fields.
 */
package com.symerex.client.vending.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.util.StringUtils;

public final class PurchaseMapper {

    /*
    *** public api
     */

    public static ContentValues toContentValues(PurchasedData purchase) {
        ContentValues item = new ContentValues();
        // The id is widened to long to fit the ContentValues put overload for Long.
        item.put(PurchaseTableColumn.ID.toString(), (long) purchase.id);
        item.put(PurchaseTableColumn.OFFER_ID.toString(), purchase.offer_id);
        item.put(PurchaseTableColumn.TYPE.toString(), purchase.type);
        item.put(PurchaseTableColumn.OFFER_TYPE.toString(), purchase.offer_type);
        item.put(PurchaseTableColumn.CREATED_TIME.toString(), purchase.created_time);
        item.put(PurchaseTableColumn.REMAINING_DURATION.toString(), purchase.remaining_duration);
        item.put(PurchaseTableColumn.STATUS.toString(), purchase.status);
        item.put(PurchaseTableColumn.HAS_TRIAL.toString(), purchase.has_trial);
        item.put(PurchaseTableColumn.TRIAL_REMAINING_DURATION.toString(), purchase.trial_remaining_duration);
        item.put(PurchaseTableColumn.TRIAL_START_TIME.toString(), purchase.trial_start_time);
        item.put(PurchaseTableColumn.TRIAL_END_TIME.toString(), purchase.trial_end_time);
        // The SKU list is stored as one delimited string, and fromCursor splits it back with
        // fromDelimitedString.
        item.put(PurchaseTableColumn.SKU_IDS.toString(),StringUtils.toDelimitedString(purchase.sku_ids));
        return item;
    }

    /**
     * Reads only the row the cursor currently points at and does not move the cursor; the caller
     * advances it.
     */
    public static PurchasedData fromCursor(Cursor c) {
        PurchasedData purchase = new PurchasedData();

        int columnIndex = c.getColumnIndex(PurchaseTableColumn.ID.toString());
        // A null id becomes -1, the same sentinel that TableUtils.getLong uses for null longs.
        purchase.id = c.isNull(columnIndex) ? -1 : c.getInt(columnIndex);
        purchase.offer_id = TableUtils.getString(c, PurchaseTableColumn.OFFER_ID);
        purchase.type = TableUtils.getString(c, PurchaseTableColumn.TYPE);
        purchase.offer_type = TableUtils.getString(c, PurchaseTableColumn.OFFER_TYPE);
        purchase.created_time = TableUtils.getLong(c, PurchaseTableColumn.CREATED_TIME);
        purchase.remaining_duration = TableUtils.getLong(c, PurchaseTableColumn.REMAINING_DURATION);
        purchase.status = TableUtils.getString(c, PurchaseTableColumn.STATUS);
        // The trial flag is stored as an integer: any positive value reads back as true, and zero
        // as false.
        purchase.has_trial = (c.getInt(c.getColumnIndex(PurchaseTableColumn.HAS_TRIAL.toString())) > 0);
        purchase.trial_remaining_duration = TableUtils.getLong(c, PurchaseTableColumn.TRIAL_REMAINING_DURATION);
        purchase.trial_start_time = TableUtils.getLong(c, PurchaseTableColumn.TRIAL_START_TIME);
        purchase.trial_end_time = TableUtils.getLong(c, PurchaseTableColumn.TRIAL_END_TIME);
        purchase.sku_ids = StringUtils.fromDelimitedString(TableUtils.getString(c, PurchaseTableColumn.SKU_IDS));
        return purchase;
    }

}
