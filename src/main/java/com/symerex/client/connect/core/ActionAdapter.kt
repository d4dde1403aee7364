/*
 * Wraps a Kotlin function as an RxJava 1 Action1 so it can be passed where that callback type is
 * expected; the id is stored alongside the function, but the call method shows it does not change
 * what runs.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.menu.MenuModel

/**
 * Adapter transforming a Kotlin function into a one-argument action callback.
 */
class ActionAdapter(val action: (Any?) -> Unit, val id: Int) : rx.functions.Action1<Any?> {

    override fun call(param: Any?) {
        // Every listed id and the else branch make the same single call, so any id, including
        // unlisted or negative ones, passes param to action exactly once.
        when (id) {
            5 -> {
                action(param)
            }
            1 -> {
                action(param)
            }
            9 -> {
                action(param)
            }
            6 -> {
                action(param)
            }
            2 -> {
                action(param)
            }
            10 -> {
                action(param)
            }
            8 -> {
                action(param)
            }
            4 -> {
                action(param)
            }
            3 -> {
                action(param)
            }
            0 -> {
                action(param)
            }
            7 -> {
                action(param)
            }
            12 -> {
                action(param)
            }
            11 -> {
                action(param)
            }
            else -> {
                action(param)
            }
        }
    }
}
