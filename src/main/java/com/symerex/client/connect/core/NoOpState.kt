package com.symerex.client.connect.core

/** The single state NoOpCorePresenter emits; it carries only its value. */
data class NoOpState(val value: Int)
