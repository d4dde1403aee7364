/*
 * Adapts a Kotlin function to an RxJava Action1; every switch value, including unlisted ones, just
 * passes the result to the function.
 */
package com.symerex.client.connect.core.device

import rx.functions.Action1

class DispatchAction(
  private val function: (Any?) -> Unit, private val switch: Int): Action1<Any?> {

  override fun call(result: Any?) {
    when (this.switch){
      3-> function.invoke(result)

      1-> function.invoke(result)

      4-> (function.invoke(result))

      0-> (function.invoke(result))
      else -> function.invoke(result)
    } // when
  }
}
