/*
 * Constructs ChatViewModel for Dagger from eight dependencies: the chat, wallet and payment
 * repositories, the chat WebSocket service, the Cloudinary helper, the token manager, the payments
 * config store and a SavedStateHandle. Each dependency is held as a Provider. get() resolves all
 * of them and passes them in a fixed order to newInstance, which calls the ChatViewModel
 * constructor. create and the constructor only store providers. No dependency is touched until
 * get() runs, and nothing is cached between calls.
 */
package com.priletec.app.presentation.screens.chat;

import androidx.lifecycle.SavedStateHandle;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.websocket.ChatWebSocketService;
import com.priletec.app.domain.repository.ChatRepository;
import com.priletec.app.domain.repository.PaymentRepository;
import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.CloudinaryService;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<ChatWebSocketService> webSocketServiceProvider;

  private final Provider<CloudinaryService> cloudinaryServiceProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  /**
   * The SavedStateHandle arrives through a provider like the other dependencies. It is resolved on
   * each get() together with the other seven, so every ChatViewModel receives whatever handle the
   * provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<ChatWebSocketService> webSocketServiceProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.webSocketServiceProvider = webSocketServiceProvider;
    this.cloudinaryServiceProvider = cloudinaryServiceProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // All eight providers are called on every invocation, which creates a new ChatViewModel each
    // time. The WebSocket service is fetched eagerly here, unlike the Lazy wrapper used by the
    // auth repository factory. The argument order must match newInstance's parameter list.
    // Reordering two providers of different types breaks compilation, but two providers of the
    // same type would be swapped silently.
    return newInstance(chatRepositoryProvider.get(), walletRepositoryProvider.get(), webSocketServiceProvider.get(), cloudinaryServiceProvider.get(), tokenManagerProvider.get(), paymentRepositoryProvider.get(), paymentsConfigStoreProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> chatRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<ChatWebSocketService> webSocketServiceProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Only stores the providers and calls none of them, so wiring this factory into a component
    // builds no repository, socket or helper.
    return new ChatViewModel_Factory(chatRepositoryProvider, walletRepositoryProvider, webSocketServiceProvider, cloudinaryServiceProvider, tokenManagerProvider, paymentRepositoryProvider, paymentsConfigStoreProvider, savedStateHandleProvider);
  }

  public static ChatViewModel newInstance(ChatRepository chatRepository,
      WalletRepository walletRepository, ChatWebSocketService webSocketService,
      CloudinaryService cloudinaryService, TokenManager tokenManager,
      PaymentRepository paymentRepository, PaymentsConfigStore paymentsConfigStore,
      SavedStateHandle savedStateHandle) {
    // This lets code that already holds resolved dependencies build the view model directly,
    // bypassing the providers. The constructor receives exactly the objects passed in.
    return new ChatViewModel(chatRepository, walletRepository, webSocketService, cloudinaryService, tokenManager, paymentRepository, paymentsConfigStore, savedStateHandle);
  }
}
