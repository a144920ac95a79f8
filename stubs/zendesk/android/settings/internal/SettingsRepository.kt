// Stand-in for the Zendesk SDK's settings repository (not served): ZendeskComponent names the type only.
package zendesk.android.settings.internal

interface SettingsRepository
