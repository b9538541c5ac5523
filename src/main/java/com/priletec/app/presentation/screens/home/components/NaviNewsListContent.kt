/*
 * Renders a height-capped scrolling list of the real posts followed by the demo markers, and wires
 * each row's tap into the view model and the shared demo selection.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.presentation.screens.home.navinews.NaviDemoRow
import com.priletec.app.presentation.screens.home.navinews.NaviDemoPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel

/**
 * Post keys come from post ids and demo keys from demo ids in one LazyColumn, so the two id sets
 * must not overlap because Compose rejects duplicate keys; every post row gets the same null
 * content type, and a demo row's click passes its position and item to NaviDemoSelectAction.
 */
@Composable
internal fun AnimatedVisibilityScope.NaviNewsListContent(
    state: State<NaviNewsState>,
    viewModel: NaviNewsViewModel,
    demoMarkers: List<Pair<NaviDemoPost, LatLng>>,
    selectedDemo: MutableState<NaviDemoPost?>,
) {
    // The max height of 234 dp limits how tall the list grows, so longer lists scroll within it.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().heightIn(max = 234.dp),
        content = {
            // Real posts first, then the demo markers
            val posts = state.value.posts
            items(
                posts.size,
                key = ListIndexKey({ (it as NaviMapPost).id }, posts),
                contentType = ListIndexContentType(NullContentType, posts),
            ) { i ->
                NaviPostRow(post = posts[i], state = state.value, viewModel = viewModel)
            }
            items(demoMarkers, key = { it.first.id }) { (demo, pos) ->
                NaviDemoRow(demo = demo, onClick = { NaviDemoSelectAction(viewModel, pos, demo, selectedDemo) })
            }
        },
    )
}
