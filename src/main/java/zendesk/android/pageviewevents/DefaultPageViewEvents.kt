/*
 * Implements PageViewEvents by running each send on the IO dispatcher and delegating to the REST
 * client, returning its result unchanged.
 */
package zendesk.android.pageviewevents

import kotlinx.coroutines.withContext
import zendesk.android.ZendeskResult
import zendesk.android.internal.ZendeskDispatchers
import zendesk.android.pageviewevents.internal.PageViewEventsRestClient

internal class DefaultPageViewEvents(
    private val pageViewEventsRestClient: PageViewEventsRestClient,
    private val dispatchers: ZendeskDispatchers
) : PageViewEvents {

    /**
     * withContext suspends the caller until the client call finishes, and any exception thrown
     * inside the block propagates to the caller.
     */
    override suspend fun sendPageViewEvent(pageView: PageView): ZendeskResult<Unit, Throwable> =
        withContext(dispatchers.io) {
            pageViewEventsRestClient.sendPageViewEvent(pageView)
        }
}
