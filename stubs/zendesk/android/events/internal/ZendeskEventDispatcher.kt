// Stand-in for the Zendesk SDK's event dispatcher (not served): ZendeskModule creates it; no member is called.
package zendesk.android.events.internal

class ZendeskEventDispatcher
