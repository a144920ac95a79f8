// Stand-in for the Zendesk SDK's page-view REST client (not served): the one call DefaultPageViewEvents makes.
package zendesk.android.pageviewevents.internal

import zendesk.android.ZendeskResult
import zendesk.android.pageviewevents.PageView

interface PageViewEventsRestClient {
    suspend fun sendPageViewEvent(pageView: PageView): ZendeskResult<Unit, Throwable>
}
