package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.rest.data.ScheduledEpisode;

import java.util.List;

/**
 * The aggregator's scheduled episodes for the requested series.
 */
public class ScheduledEpisodesResponse {
    public List<ScheduledEpisode> scheduled_episode;
}
