package responses

/** A response list passed on with the check it came from; an empty [response] means nothing to emit. */
class ResponseIntegrityCheck(val code: Int, val response: List<Any>, val failed: Boolean)
