/*
 * Supplies ChatRepositoryImpl to Dagger by resolving a ChatApi from the held provider inside get()
 * and passing it to the repository constructor through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.ChatApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatRepositoryImpl_Factory implements Factory<ChatRepositoryImpl> {
  private final Provider<ChatApi> chatApiProvider;

  public ChatRepositoryImpl_Factory(Provider<ChatApi> chatApiProvider) {
    this.chatApiProvider = chatApiProvider;
  }

  @Override
  public ChatRepositoryImpl get() {
    // The provider is called on each invocation, so repeated get() calls create distinct
    // repositories.
    return newInstance(chatApiProvider.get());
  }

  public static ChatRepositoryImpl_Factory create(Provider<ChatApi> chatApiProvider) {
    return new ChatRepositoryImpl_Factory(chatApiProvider);
  }

  public static ChatRepositoryImpl newInstance(ChatApi chatApi) {
    return new ChatRepositoryImpl(chatApi);
  }
}
