package com.symerex.client.vending.db;

import android.database.Cursor;

import com.symerex.client.util.StringUtils;

/**
 * Static helpers for the purchase table schema and for reading typed values from a cursor by
 * column name.
 */
public final class TableUtils {

    /*
    *** public api
     */

    public interface TableColumn {

        String getSqlType();

        String toString();
    }

    /**
     * Helper to build a create-table statement for the given table name and columns set.
     *
     * @param tableName table name
     * @return database create-table statement
     */
    public static String buildCreateTable(String tableName) {
        // Null or empty names are rejected before any SQL is built.
        if (StringUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("Error in table name");
        }

        final String COMMA = ", ";
        StringBuilder buffer = new StringBuilder(20)
                .append("create table ")
                .append(tableName)
                .append(" (");

        // The columns are always those of PurchaseTableColumn, in declaration order, so the enum
        // defines both the schema and the column order.
        PurchaseTableColumn[] columns = PurchaseTableColumn.class.getEnumConstants();
        for (int i = 0; i < columns.length; i++) {
            PurchaseTableColumn column = columns[i];
            buffer
                    .append(column.toString())
                    .append(' ')
                    .append(column.getSqlType());

            // Separator only between columns, giving e.g. "create table t (a INTEGER, b TEXT)" for
            // two columns.
            if (i < columns.length - 1) {
                buffer.append(COMMA);
            }
        }
        buffer.append(')');

        return buffer.toString();
    }

    /**
     * reads a Cursor value with column column and return value as long.
     *
     * @param c database cursor
     * @param column column identifier
     * @return -1 if column is null
     */
    public static long getLong(Cursor c, TableColumn column) {
        int idx = c.getColumnIndex(column.toString());
        // A NULL column reads as -1, so a stored -1 cannot be told apart from NULL.
        return c.isNull(idx) ? -1 : c.getLong(idx);
    }

    /**
     * read column of cursor c and return value as String
     *
     * @param c database cursor
     * @param column column identifier
     * @return the value string. null if column is null
     */
    public static String getString(Cursor c, TableColumn column) {
        return c.getString(c.getColumnIndex(column.toString()));
    }

}
