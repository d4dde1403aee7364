package diagnostics

import app.errors.ErrorCodeBuilder

/** The shown diagnostic code: [prefix], this number as subcode, and what [error] carries (HTTP and error codes). */
fun Int.toDiagnosticCode(prefix: String, error: Throwable): String {
    val info = ErrorCodeBuilder(prefix)
    info.subcode = this
    info.recordError(error)
    return info.describe()
}
