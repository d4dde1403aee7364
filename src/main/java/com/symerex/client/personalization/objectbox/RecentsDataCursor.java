package com.symerex.client.personalization.objectbox;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** 
 * Cursor implementation for "RecentsData".
 */
public final class RecentsDataCursor extends Cursor<RecentsData> {

    /**
     * Builds cursors for RecentsData; RecentsData_ hands this factory to ObjectBox through
     * getCursorFactory, so each transaction gets its own cursor.
     */
    public static final class RecentsDataCursorFactory implements CursorFactory<RecentsData> {

        @Override
        public Cursor<RecentsData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RecentsDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shared with RecentsData_.getIdGetter, so both read ids through the same getter instance.
     */
    public static final RecentsData_.RecentsDataIdGetter idGetter = RecentsData_.__ID_GETTER;


    /** Id from {@link RecentsData_#refIdProperty}. */
    public static final int refIdId = RecentsData_.refIdProperty.id;

    /** Id from {@link RecentsData_#refTypeProperty}. */
    public static final int refTypeId = RecentsData_.refTypeProperty.id;

    /** Id from {@link RecentsData_#durationProperty}. */
    public static final int durationId = RecentsData_.durationProperty.id;

    /** Id from {@link RecentsData_#streamPositionProperty}. */
    public static final int streamPositionId = RecentsData_.streamPositionProperty.id;

    /** Id from {@link RecentsData_#createdTimeProperty}. */
    public static final int createdTimeId = RecentsData_.createdTimeProperty.id;

    /** Id from {@link RecentsData_#serverConfirmedProperty}. */
    public static final int serverConfirmedId = RecentsData_.serverConfirmedProperty.id;

    /** Id from {@link RecentsData_#completedProperty}. */
    public static final int completedId = RecentsData_.completedProperty.id;

    /** Id from {@link RecentsData_#categoryProperty}. */
    public static final int categoryId = RecentsData_.categoryProperty.id;

    /** Id from {@link RecentsData_#emFormatProperty}. */
    public static final int emFormatId = RecentsData_.emFormatProperty.id;

    /** Id from {@link RecentsData_#percentCompletedProperty}. */
    public static final int percentCompletedId = RecentsData_.percentCompletedProperty.id;

    /** Id from {@link RecentsData_#profileIdProperty}. */
    public static final int profileIdId = RecentsData_.profileIdProperty.id;

    /** Id from {@link RecentsData_#lineupProperty}. */
    public static final int lineupId = RecentsData_.lineupProperty.id;

    /** Id from {@link RecentsData_#ottProviderProperty}. */
    public static final int ottProviderId = RecentsData_.ottProviderProperty.id;

    /** Id from {@link RecentsData_#seriesIdProperty}. */
    public static final int seriesIdId = RecentsData_.seriesIdProperty.id;

    /** Id from {@link RecentsData_#sharedRefIdProperty}. */
    public static final int sharedRefIdId = RecentsData_.sharedRefIdProperty.id;

    /**
     * Binds the native cursor handle to RecentsData_.__INSTANCE, whose property ids the collect
     * calls below rely on.
     */
    public RecentsDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecentsData_.__INSTANCE, boxStore);
    }

    /**
     * Writes the given object to the ObjectBox database.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(RecentsData entity) {
        String refId = entity.getRefId();
        // A null string is passed with property id 0, which tells the collect call to skip that
        // slot instead of writing an empty value.
        int idRefId = refId != null ? refIdId : 0;
        String referenceType = entity.getReferenceType();
        int idRefType = referenceType != null ? refTypeId : 0;
        String duration = entity.getDuration();
        int idDuration = duration != null ? durationId : 0;
        String currentStreamPosition = entity.getCurrentStreamPosition();
        int idStreamPosition = currentStreamPosition != null ? streamPositionId : 0;

        // String properties are written in batches of four; the first batch starts the put.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                idRefId, refId, idRefType, referenceType,
                idDuration, duration, idStreamPosition, currentStreamPosition);


        // Second batch of four strings; flag 0 means the put begun by PUT_FLAG_FIRST stays open.
        String categoryLabel = entity.getCategoryLabel();
        int idCategoryLabel = categoryLabel != null ? categoryId : 0;
        String emFormat = entity.getEmFormat();
        int idEmFormat = emFormat != null ? emFormatId : 0;
        String percentCompleted = entity.getPercentCompleted();
        int idPercentCompleted = percentCompleted != null ? percentCompletedId : 0;
        String profileId = entity.getProfileId();
        int idProfileId = profileId != null ? profileIdId : 0;
        // Id 0 is passed for the object here because only the final call assigns or confirms the
        // id.
        collect400000(cursor, 0, 0,
                idCategoryLabel, categoryLabel, idEmFormat, emFormat,
                idPercentCompleted, percentCompleted, idProfileId, profileId);

        // Third batch: the last four string properties, again with flag 0 so the put is not
        // finished yet.
        String lineup = entity.getLineup();
        int idLineup = lineup != null ? lineupId : 0;
        String ottProvider = entity.getOttProvider();
        int idOttProvider = ottProvider != null ? ottProviderId : 0;
        String seriesId = entity.getSeriesId();
        int idSeriesId = seriesId != null ? seriesIdId : 0;
        String sharedRefId = entity.getSharedRefId();
        int idSharedRefId = sharedRefId != null ? sharedRefIdId : 0;
        collect400000(cursor, 0, 0,
                idLineup, lineup, idOttProvider, ottProvider,
                idSeriesId, seriesId, idSharedRefId, sharedRefId);

        // Write the remaining scalar properties and complete the put.
        long id = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                createdTimeId, entity.getCreatedTime(),
                serverConfirmedId, entity.isServerConfirmed() ? 1 : 0,
                completedId, entity.isCompleted() ? 1 : 0,
                0, 0);
        // Writes the id back so a new entity (id 0) carries the id the store assigned, and later
        // puts update the same row.
        entity.setId(id);
        return id;
    }

    /**
     * Delegates to the shared getter, which reads the entity's own id field.
     */
    @Override
    public long getId(RecentsData entity) {
        return idGetter.getId(entity);
    }

}
