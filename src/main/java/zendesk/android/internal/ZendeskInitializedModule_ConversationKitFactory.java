/*
 * Provider that hands out the ConversationKit held by a ZendeskInitializedModule. get calls the
 * module's method afresh each time, and this factory keeps no instance of its own.
 */
package zendesk.android.internal;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import zendesk.conversationkit.android.ConversationKit;

public final class ZendeskInitializedModule_ConversationKitFactory implements Provider {
  private final ZendeskInitializedModule module;

  public ZendeskInitializedModule_ConversationKitFactory(ZendeskInitializedModule module) {
    this.module = module;
  }

  public static ConversationKit conversationKit(ZendeskInitializedModule instance) {
    // A null from the module method is rejected with an exception here, so callers never receive
    // null.
    return Preconditions.checkNotNullFromProvides(instance.conversationKit());
  }

  public static ZendeskInitializedModule_ConversationKitFactory create(
      ZendeskInitializedModule module) {
    return new ZendeskInitializedModule_ConversationKitFactory(module);
  }

  @Override
  public ConversationKit get() {
    return conversationKit(module);
  }
}
