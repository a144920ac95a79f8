/*
 * Dagger scope for bindings created once per ZendeskInitializedComponent instance.
 */
package zendesk.android.internal

import javax.inject.Scope

@Scope
internal annotation class ZendeskInitializedComponentScope
