/*
 * Fetches one page of a conversation's messages from the repository and merges it into state. Page
 * 0 replaces the list, and later pages are put in front as older history.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.util.Resource
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.loadMessages(page: Int) {
    // Only page 0 uses the full-screen isLoading flag; later pages use isLoadingMore, so the
    // current list stays visible.
    if (page == 0) {
        _state.update { it.copy(isLoading = true) }
    } else {
        _state.update { it.copy(isLoadingMore = true) }
    }

    when (val result = chatRepository.getMessages(conversationId, page)) {
        is Resource.Success -> {
            val newMessages = result.data ?: emptyList()
            // A null createdAt sorts first. Example: page 1 returns [b, a] and the current list is
            // [c, d], so the result is [a, b, c, d].
            _state.update { currentState ->
                val sortedNew = newMessages.sortedBy { it.createdAt ?: "" }
                currentState.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    messages = if (page == 0) sortedNew else sortedNew + currentState.messages,
                    currentPage = page,
                    // A full page means there may be older messages left
                    hasMoreMessages = newMessages.size == 50
                )
            }
        }
        is Resource.Error -> {
            _state.update {
                it.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    error = result.message
                )
            }
        }
        is Resource.Loading -> {}
    }
}
