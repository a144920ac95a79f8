// Stand-in for the Zendesk SDK's page-view details (not served): PageViewEvents hands it on; no member is read.
package zendesk.android.pageviewevents

class PageView
