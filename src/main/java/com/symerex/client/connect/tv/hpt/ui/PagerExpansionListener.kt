package com.symerex.client.connect.tv.hpt.ui

/**
 * Callback interface for expanded state transitions.
 *
 * Provides hooks for UI components to respond to fullscreen expansion and collapse events.
 */
interface PagerExpansionListener {

  /** Called when UI transitions to fullscreen expanded state. */
  fun onExpand()

  /** Called when UI returns to collapsed state from fullscreen. */
  fun onCollapse()
}
