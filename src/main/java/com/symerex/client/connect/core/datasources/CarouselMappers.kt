package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Content
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

object CarouselMappers {
    /** Turns one carousel item into its content; an item no content type fits is left out. */
    @JvmField
    val TO_CONTENT = Function<Content, ObservableSource<ContentData>> { content ->
        val data: ContentData? = ContentDataFactory.fromContent(content, true)
        if (data != null) Observable.just(data) else Observable.empty()
    }
}
