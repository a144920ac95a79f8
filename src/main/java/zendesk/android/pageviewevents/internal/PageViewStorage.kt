package zendesk.android.pageviewevents.internal

import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import zendesk.android.internal.ZendeskDispatchers
import zendesk.storage.android.Storage

internal class PageViewStorage(
    private val storage: Storage,
    private val dispatchers: ZendeskDispatchers,
) {

    private fun createNewSUID(): String {
        val suid = UUID.randomUUID().toString()
        storage.set(KEY_SUID, suid, String::class.java)
        return suid
    }

    private fun isOutOfDate(storedTimestamp: Long): Boolean {
        val timestamp = System.currentTimeMillis() - storedTimestamp
        // Strictly greater: an age of exactly 30 minutes is still in date. A stored time later
        // than now gives a negative age, which is never out of date.
        return timestamp > MINS_30_MILLIS
    }

    private fun resetSUIDTimestamp() {
        storage.set(KEY_SUID_TIMESTAMP, System.currentTimeMillis(), Long::class.java)
    }

    /**
     * Returns the semi-unique session identifier, or SUID: a random UUID kept in storage.
     * A new SUID is created when none is stored or the stored one is older than 30 minutes.
     * The SUID timestamp is refreshed on every call.
     */
    suspend fun getSUID(): String {
        return withContext(dispatchers.io) {
            var suid = storage.get(KEY_SUID, String::class.java)
            // A missing timestamp reads as 0, so a stored SUID with no timestamp is judged out of
            // date and replaced.
            val suidTimestamp = storage.get(KEY_SUID_TIMESTAMP, Long::class.java) ?: 0L

            when {
                suid == null -> {
                    // SUID is not currently stored, store a new one and timestamp it.
                    suid = createNewSUID()
                    resetSUIDTimestamp()
                }
                isOutOfDate(suidTimestamp) -> {
                    // SUID is out of date, create a new SUID and timestamp it.
                    suid = createNewSUID()
                    resetSUIDTimestamp()
                }
                else -> {
                    // SUID is stored and in date, it doesn't change anything, but adds 30mins onto the expiration.
                    resetSUIDTimestamp()
                }
            }
            suid
        }
    }

    companion object {
        const val PAGEVIEWS_STORAGE_NAMESPACE = "pageviews"
        private const val KEY_SUID = "suid"
        private const val KEY_SUID_TIMESTAMP = "suid_timestamp"
        /**
         * 30 × 60 × 1000 = 1,800,000 ms.
         */
        private val MINS_30_MILLIS = TimeUnit.MINUTES.toMillis(30)
    }
}
