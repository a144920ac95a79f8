// Stand-in for the Zendesk SDK's messaging screen type (not served): ScreenStateStore keeps which one is visible.
package zendesk.android.messaging

class MessagingScreen
