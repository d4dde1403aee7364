package app.mapping

import rx.functions.Func2

/**
 * Result selector of a session fetch: pairs each fetched session model with the artwork loaded for
 * it. Every kind in use selects this pairing.
 */
class BasicResultSelector(val kind: Int) : Func2<Any?, Any?, Pair<Any?, Any?>> {
    override fun call(session: Any?, artwork: Any?): Pair<Any?, Any?> = Pair(session, artwork)
}
