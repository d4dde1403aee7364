package app.scheduling;

import app.di2.AdCarouselTransitionManager;
import app.di2.AdItemController;

import batch.EpgBatch;

/**
 * Accepts a batch for scheduling. Implementations may finish after this call returns.
 */
public interface Repository {
    void schedule(EpgBatch epgBatch, AdCarouselTransitionManager adCarouselTransitionManager, AdItemController adItemController);
}
