package query

/** Asks for the details of the content with these ids. */
class ContentIdsQuery(@JvmField val ids: List<String>)
