/*
 * Turns an aggregator tile list into a section. The constructor drops tiles that cannot be played
 * now and converts the rest to ContentData. load then resolves each item in order before handing
 * the resulting list to a follow-up action.
 */
package app.sections;

import androidx.media3.exoplayer.b0_2;

import app.playback.ResolverMapper;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Section based on an {@link AggregatorTileListResponse}.
 */
public final class AggregatorSection implements Section
{
	public final AggregatorTileListResponse.Tiles tiles;

	public AggregatorSection(AggregatorTileListResponse.Tiles tiles)
	{
		this.tiles = tiles;

		List<ContentData> contentDataList = new ArrayList<>();
		// The time and VOD eligibility are read once, so every tile is judged against the same
		// values.
		long currentEpochTime = TimeUtils.currentEpochTime();
		boolean vodContentIsPlayable = PlaybackEligibility.isVodPlayableAtCurrentLocation();
		// For example, a program tile whose end_time equals the current time and that has no
		// catch-up is skipped, since the check uses >=.
		for (Tile tile : tiles.tile_items)
		{
			// Ended programs without catch-up can no longer be played
			if ("program".equalsIgnoreCase(tile.ref_type) && currentEpochTime >= tile.end_time && !tile.is_catchup_enabled)
				continue;

			ContentData contentData = ContentDataFactory.fromTile(tile);

			if (contentData.isVod() && !vodContentIsPlayable)
				continue;

			contentDataList.add(contentData);
		}
		items = contentDataList;
	}

	public List<ContentData> items;
	public String label;
	public String subtitle;

	@Override
	public rx.Completable load()
	{
		// An empty list, for instance when every tile was filtered out, yields an error instead of
		// an empty section.
		if (!StringUtils.isNotEmpty(items))
			return rx.Completable.error(new RuntimeException("Aggregator section has no items. Possibly due to filtering"));

		return rx.Completable.fromObservable(
			Observable.from(items)
				.concatMap(new ResolverMapper(3))
				.toList()
				.doOnNext(new b0_2(this, 4)));
	}

	@Override
	public String toString()
	{
		return "Aggregator Section = " + AggregatorSection.this.tiles.tile_name;
	}
}
