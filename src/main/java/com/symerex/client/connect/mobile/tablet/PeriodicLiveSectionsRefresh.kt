/*
 * Ignores the tick count; each tick adds the live keys and posts the shared set.
 */
package com.symerex.client.connect.mobile.tablet

class PeriodicLiveSectionsRefresh(private val vm: FeaturedViewModel) : (Long) -> Unit {

  override fun invoke(count: Long) {
    val keys = vm.sectionKeys
    keys.add("live-now")
    keys.add("on-now")
    vm.sections.postValue(keys)
  }

}
