package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.util.ClientUtils

/**
 * Wraps a recommendations data source and another content data source.
 */
class RecommendationsDataSourceWrapper(
    recommendationsSource: RecommendationsDataSource,
    otherSource: ContentDataSource<*>
) : SwitchingDataSource(recommendationsSource, otherSource, ClientUtils.supportsEnhancedRecommendations()) {
}
