package com.symerex.client.connect.core.models;

import tilelist.ContentItem;
import app.sections.Section;

import java.util.List;

/**
 * Source of season and episode data for a series section.
 */
public interface SeasonsSource extends Section {
    rx.r_2<EpisodeGroups> getEpisodes(String seasonNumber);

    List<ContentItem> getSeasons();

    String getFirstSeason();

    rx.r_2<EpisodeGroups> getAllEpisodes();
}
