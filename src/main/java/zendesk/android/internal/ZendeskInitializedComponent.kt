/*
 * Dagger subcomponent of ZendeskComponent that supplies the Zendesk instance; its builder takes a
 * ZendeskInitializedModule, then build() creates the subcomponent.
 */
package zendesk.android.internal

import dagger.Subcomponent
import zendesk.android.Zendesk

@ZendeskInitializedComponentScope
@Subcomponent(modules = [ZendeskInitializedModule::class])
internal interface ZendeskInitializedComponent {
    fun zendesk(): Zendesk

    @Subcomponent.Builder
    interface Builder {
        fun zendeskInitModule(module: ZendeskInitializedModule): Builder
        fun build(): ZendeskInitializedComponent
    }
}
