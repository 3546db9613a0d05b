/*
 * Assigns MainActivity's two injected fields: a Provider of BadgeViewModel and a
 * ConversationRepository.
 */
package app.badge;

import app.conversation2.ConversationRepository;
import javax.inject.Provider;
import uk.co.valroro.activity.MainActivity;

public final class MainActivityInjector {
  public static void injectBadgeViewModelProvider(MainActivity instance,
      Provider<BadgeViewModel> badgeViewModelProvider) {
    // The Provider is stored rather than a view model, so each later get() call on it produces the
    // instance.
    instance.badgeViewModelProvider = badgeViewModelProvider;
  }

  public static void injectConversationsRepository(MainActivity instance,
      ConversationRepository conversationsRepository) {
    instance.conversationsRepository = conversationsRepository;
  }
}
