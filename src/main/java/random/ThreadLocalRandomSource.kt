/*
 * Serves random values from the calling thread's ThreadLocalRandom, fetched on each access so
 * threads never share one generator.
 */
package random

import app.random.DelegatingRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : DelegatingRandom() {

  override fun nextLong(from: Long, until: Long): Long {
    return ThreadLocalRandom.current().nextLong(from, until)
  }

  override val delegate: Random get() {
    return ThreadLocalRandom.current()
  }
}
