package recents

import org.slf4j.LoggerFactory

/** Brings the local recents of one profile in line with the server's list. */
class RecentsSynchronizer(val profileId: String, val repository: RecentsRepository) {
    companion object {
        @JvmField
        val LOG = LoggerFactory.getLogger(RecentsSynchronizer::class.java)
    }
}
