package app.ui.rows

/** A view whose key events are offered to its interceptor before normal dispatch. */
interface RemoteKeyView {
    var keyEventInterceptor: KeyEventInterceptor?
}
