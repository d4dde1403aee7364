package loaders

import com.symerex.client.connect.core.util.DataRequestStatus

/**
 * The outcome of a data request: its status, the data on success and the error on failure.
 */
open class DataResult<T>(val status: DataRequestStatus, val data: T?, val throwable: Throwable?)
