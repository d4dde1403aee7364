/*
 * On each profile change it adds three personalization keys and posts the shared set; a
 * non-Boolean input fails the cast.
 */
package com.symerex.client.connect.mobile.tablet

import io.reactivex.rxjava3.functions.Consumer

class ResumeWatchingListener<T : Any>(private val vm: FeaturedViewModel) : Consumer<T> {
    override fun accept(obj: T) {
        obj as Boolean
        val keys = vm.sectionKeys
        keys.add("resume-watching")
        keys.add("related-to")
        keys.add("because-you-watched")
        vm.sections.postValue(keys)
    }
}
