/*
 * Lookup tables that turn a SQLite exception's class name into a two-character code, and a
 * RetaOperation into a three-character code. Both are read-only maps, so a name or operation that
 * is not listed gives null from get.
 */
package app.errorcodes

import com.symerex.client.reta.error.RetaOperation

object RetaErrorCodes {
    /**
     * Keys are bare class names with no package, so a lookup has to use the exception's simple
     * name.
     */
    val SQL_EXCEPTION_CODES: Map<String, String> = mapOf(
        "SQLiteException" to "01",
        "SQLiteDatabaseLockedException" to "02",
        "SQLiteDiskIOException" to "03",
        "SQLiteDatabaseCorruptException" to "04"
    )
    val OPERATION_CODES: Map<RetaOperation, String> = mapOf(
        RetaOperation.RECOVERED_FROM_LAST_DB_FAILURE to "001",
        RetaOperation.INSERT to "002",
        RetaOperation.UPDATE_NEW_PUBLISH to "003",
        RetaOperation.UPDATE_PUBLISH_NEW to "004",
        RetaOperation.DELETE_SUCCESS_POST_TO_SERVER to "005",
        RetaOperation.DELETE_OLD_PUBLISHING to "006",
        RetaOperation.DELETE_FAIL_TO_DESERIALIZE to "007",
        RetaOperation.CORRUPTED_DB_DELETE to "008",
        RetaOperation.OLD_DB_DELETE to "009"
    )
}
