/*
 * Tapping a post first focuses the map on it, then reports the tap by the post's id.
 */
package com.priletec.app.presentation.screens.home.components

import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel

internal fun NaviPostTapAction(viewModel: NaviNewsViewModel, post: NaviMapPost) {
    viewModel.focusOnPost(post)
    viewModel.onPostTap(post.id)
}
