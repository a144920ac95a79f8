/*
 * Dagger scope for bindings created once per ZendeskComponent instance.
 */
package zendesk.android.internal

import javax.inject.Scope

@Scope
internal annotation class ZendeskComponentScope
