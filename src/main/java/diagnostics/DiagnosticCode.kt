package diagnostics

import app.errors.ErrorInfo2

/** The shown diagnostic code: [prefix], this number as subcode, and what [error] carries (HTTP and error codes). */
fun Int.toDiagnosticCode(prefix: String, error: Throwable): String {
    val info = ErrorInfo2(prefix)
    info.subcode = this
    info.recordError(error)
    return info.describe()
}
