/*
 * Dagger component built from ZendeskModule that exposes the shared coroutine scope, event
 * dispatcher and settings repository, plus a builder for the initialized subcomponent that
 * produces Zendesk.
 */
package zendesk.android.internal

import dagger.Component
import kotlinx.coroutines.CoroutineScope
import zendesk.android.events.internal.ZendeskEventDispatcher
import zendesk.android.settings.internal.SettingsRepository

@ZendeskComponentScope
@Component(modules = [ZendeskModule::class])
internal interface ZendeskComponent {
    fun coroutineScope(): CoroutineScope
    fun zendeskEventDispatcher(): ZendeskEventDispatcher
    fun settingsRepository(): SettingsRepository
    fun zendeskInitComponent(): ZendeskInitializedComponent.Builder
}
