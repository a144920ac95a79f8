/*
 * Dagger module for ZendeskComponent that returns the context, coroutine scope and config given to
 * its constructor, and creates the dispatcher bundle and event dispatcher.
 */
package zendesk.android.internal

import android.content.Context
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineScope
import zendesk.android.events.internal.ZendeskEventDispatcher

@Module
internal class ZendeskModule(
    private val context: Context,
    private val scope: CoroutineScope,
    private val componentConfig: ZendeskComponentConfig
) {
    @Provides
    internal fun context(): Context {
        return context
    }

    @Provides
    internal fun scope(): CoroutineScope {
        return scope
    }

    @Provides
    internal fun componentData(): ZendeskComponentConfig {
        return componentConfig
    }

    /**
     * Scoped, so every injection within one ZendeskComponent shares a single ZendeskDispatchers.
     */
    @ZendeskComponentScope
    @Provides
    internal fun zendeskDispatchers(): ZendeskDispatchers {
        return ZendeskDispatchers()
    }

    /**
     * Scoped, so all consumers share one ZendeskEventDispatcher, the same one the component
     * exposes.
     */
    @ZendeskComponentScope
    @Provides
    internal fun zendeskEventDispatcher(): ZendeskEventDispatcher {
        return ZendeskEventDispatcher()
    }
}
