package com.symerex.client.auth.internal

import com.symerex.platform.identity.dto.Token
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.functions.Consumer

/**
 * Simple consumer that captures its input (a [Token]) into a reference.
 */
internal class TokenCapturingConsumer<T>(private val tokenRef: Ref.ObjectRef<Token?>) : Consumer<Token> {
    /**
     * The last token accepted replaces any earlier one in the shared reference.
     */
    override fun accept(t: Token) {
        tokenRef.element = t
    }
}
