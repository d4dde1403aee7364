package com.symerex.client.vending.db;

/**
 * The columns of the purchase table, in table order; a column's name is its constant's name and
 * its SQL type follows the PurchasedData field it stores.
 */
public enum PurchaseTableColumn implements TableUtils.TableColumn {
    ID("INTEGER"),
    OFFER_ID("TEXT"),
    TYPE("TEXT"),
    OFFER_TYPE("TEXT"),
    CREATED_TIME("INTEGER"),
    REMAINING_DURATION("INTEGER"),
    STATUS("TEXT"),
    HAS_TRIAL("INTEGER"),
    TRIAL_REMAINING_DURATION("INTEGER"),
    TRIAL_START_TIME("INTEGER"),
    TRIAL_END_TIME("INTEGER"),
    SKU_IDS("TEXT");

    private final String sqlType;

    PurchaseTableColumn(String sqlType) {
        this.sqlType = sqlType;
    }

    @Override
    public String getSqlType() {
        return sqlType;
    }

    /** The names of all columns, in table order. */
    public static String[] getColumnNames() {
        PurchaseTableColumn[] columns = values();
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].toString();
        }
        return names;
    }
}
