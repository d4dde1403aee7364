/*
 * Builds a new data source for each ContentDataSource.Type. The switch is keyed on the type's
 * ordinal rather than its name, so the case numbers follow the declaration order of Type, and
 * reordering or inserting a constant changes which source a type gets. Four types get a
 * RecommendationsDataSourceWrapper around two sources. Several sources are built with the auth
 * controller or network config read from the app dependencies at call time. Ordinals 30 and 31,
 * and any above 36, throw IllegalArgumentException.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;

import app.connect.component.ConnectComponentImpl;

public final class ContentDataSourceFactory {
    /** Same as createSource2. */
    public static ContentDataSource<?> createSource(ContentDataSource.Type sourceType) {
        return createSource2(sourceType);
    }

    /**
     * Every call constructs new instances, so per-source state such as NetworkDataSource's
     * cachedItems is never shared between callers. A null type fails with a NullPointerException
     * at ordinal().
     */
    public static ContentDataSource<?> createSource2(ContentDataSource.Type sourceType) {

        ContentDataSource<?> dataSource;

        // For example, a type declared nineteenth in Type has ordinal 18 and gets an
        // AggregatorListDataSource, whatever its name.
        switch (sourceType.ordinal()) {
            case 0:
                dataSource = new NetworkDataSource();
                break;
            case 1:
                dataSource = new ChannelDataSource();
                break;
            case 2:
                // The wrapper receives the playable series source first and the plain series
                // source second; case 5 uses the same order for movies.
                dataSource = new RecommendationsDataSourceWrapper(new PlayableSeriesDataSource(), new SeriesDataSource());
                break;
            case 3:
                dataSource = new ClipDataSource();
                break;
            case 4:
                dataSource = new MusicDataSource();
                break;
            case 5:
                dataSource = new RecommendationsDataSourceWrapper(new PlayableMovieDataSource(), new MovieDataSource());
                break;
            case 6:
                dataSource = new VodDataSource();
                break;
            case 7:
                dataSource = new PopularityDataSource();
                break;
            case 8:
                // The cast to ConnectComponentImpl and the getter run now, so
                // AppManager.appDependencies must already be set up. The source keeps whichever
                // auth controller is current at creation, and cases 10, 12 and 22 do the same.
                dataSource = new ProfileRecommendationDataSource(((ConnectComponentImpl) AppManager.appDependencies).getAuthController());
                break;
            case 9:
                // Cases 9 and 10 pair a different first source, popularity or profile
                // recommendations, with the same kind of search result source.
                dataSource = new RecommendationsDataSourceWrapper(new PopularityDataSource(), new SearchResultDataSource());
                break;
            case 10:
                dataSource = new RecommendationsDataSourceWrapper(
                        new ProfileRecommendationDataSource(((ConnectComponentImpl) AppManager.appDependencies).getAuthController()),
                        new SearchResultDataSource());
                break;
            case 11:
                dataSource = new RecentlyWatchedDataSource();
                break;
            case 12:
                dataSource = new RelatedToRecentsDataSource(((ConnectComponentImpl) AppManager.appDependencies).getAuthController());
                break;
            case 13:
                dataSource = new CatchupDataSource();
                break;
            case 14:
                dataSource = new EpisodeDataSource();
                break;
            case 15:
                dataSource = new SportsOnNowDataSource();
                break;
            case 16:
                dataSource = new NewsOnNowDataSource();
                break;
            case 17:
                dataSource = new MoviesOnNowDataSource();
                break;
            case 18:
                dataSource = new AggregatorListDataSource();
                break;
            case 19:
                dataSource = new SearchResultDataSource();
                break;
            case 20:
                dataSource = new ChannelSearchDataSource();
                break;
            case 21:
                // The network config is read from the app dependencies at creation in the same
                // way.
                dataSource = new MarketingContentDataSource(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig());
                break;
            case 22:
                dataSource = new RelatedContentDataSource(((ConnectComponentImpl) AppManager.appDependencies).getAuthController());
                break;
            case 23:
                dataSource = new RecentlyRecordedDataSource();
                break;
            case 24:
                dataSource = new LiveEpgDataSource();
                break;
            case 25:
                dataSource = new CarouselDataSource();
                break;
            case 26:
                dataSource = new SearchNetworkDataSource();
                break;
            case 27:
                dataSource = new SearchSharedDataSource();
                break;
            case 28:
                dataSource = new SharedChannelFacetSearchDataSource();
                break;
            case 29:
                dataSource = new FullSearchDataSource();
                break;
            // Ordinals 30 and 31 have no case and fall through to the default throw.
            case 32:
                dataSource = new OfferDataSource();
                break;
            case 33:
                dataSource = new ScheduledRecordingsSource();
                break;
            case 34:
                dataSource = new RecordingSeriesSource();
                break;
            case 35:
                dataSource = new SharedRefDetailsDataSource();
                break;
            case 36:
                dataSource = new ProgramDataSource();
                break;
            default:
                // The message uses name(), so it shows the constant rather than the ordinal that
                // failed to match.
                throw new IllegalArgumentException(
                        "ContentDataSourceFactory -> createSource() is called with illegal data type: " + sourceType.name());
        }

        return dataSource;

    }
}
