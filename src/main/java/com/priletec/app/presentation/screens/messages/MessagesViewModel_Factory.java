/*
 * Builds MessagesViewModel instances from five dependency providers. The constructor or create()
 * stores the providers, and nothing is resolved until get() runs. Each get() call takes one value
 * from every provider and passes them, in a fixed order, to newInstance, which calls the
 * MessagesViewModel constructor.
 */
package com.priletec.app.presentation.screens.messages;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.domain.repository.ChatRepository;
import com.priletec.app.domain.repository.RequestRepository;
import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class MessagesViewModel_Factory implements Factory<MessagesViewModel> {
  // Each provider field is final, is set once in the constructor and is read only in get();
  // nothing here checks it for null.
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<RequestRepository> requestRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public MessagesViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<RequestRepository> requestRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.requestRepositoryProvider = requestRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public MessagesViewModel get() {
    // The providers are queried left to right on every call, so two calls give two distinct
    // MessagesViewModel objects. Whether the repositories inside them are shared depends on how
    // their providers are bound. If one provider throws, the later ones are not queried and no
    // ViewModel is built.
    return newInstance(chatRepositoryProvider.get(), walletRepositoryProvider.get(), requestRepositoryProvider.get(), tokenManagerProvider.get(), paymentsConfigStoreProvider.get());
  }

  public static MessagesViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<RequestRepository> requestRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    // This static entry point wraps the constructor without caching, so each call returns a new
    // factory.
    return new MessagesViewModel_Factory(chatRepositoryProvider, walletRepositoryProvider, requestRepositoryProvider, tokenManagerProvider, paymentsConfigStoreProvider);
  }

  // This builds the ViewModel directly from ready instances, so code that already holds the
  // dependencies can skip the providers; the argument order must match the MessagesViewModel
  // constructor.
  public static MessagesViewModel newInstance(ChatRepository chatRepository,
      WalletRepository walletRepository, RequestRepository requestRepository,
      TokenManager tokenManager, PaymentsConfigStore paymentsConfigStore) {
    return new MessagesViewModel(chatRepository, walletRepository, requestRepository, tokenManager, paymentsConfigStore);
  }
}
