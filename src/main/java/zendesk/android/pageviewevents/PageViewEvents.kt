package zendesk.android.pageviewevents

import zendesk.android.ZendeskResult

/**
 * The PageViewEvents interface.
 */
public interface PageViewEvents {
    /**
     * Sends a specific page view event.
     *
     * @param pageView The details of the page that is viewed.
     *
     * @return [ZendeskResult] with the outcome of sending the event.
     */
    public suspend fun sendPageViewEvent(pageView: PageView): ZendeskResult<Unit, Throwable>
}
