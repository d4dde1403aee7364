/*
 * A Section that supplies season tiles, the first season's name, and episode groups per season or
 * for the whole series.
 */
package com.symerex.client.connect.core.models;

import tilelist.ContentItem;
import app.sections.Section;

import java.util.List;

public interface SeasonsSource extends Section {
    rx.Single<EpisodeGroups> getEpisodes(String seasonNumber);

    List<ContentItem> getSeasons();

    String getFirstSeason();

    rx.Single<EpisodeGroups> getAllEpisodes();
}
