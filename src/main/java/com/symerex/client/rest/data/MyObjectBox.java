/*
 * Builds the ObjectBox model for five entities (Recording, SeriesRecording, RecordingUsageSummary,
 * ScheduledEpisode and FavoriteData) and passes it to a BoxStoreBuilder along with each entity's
 * info object. builder() is the only entry point. It calls getModel, which runs one buildEntity
 * method per entity on a shared ModelBuilder and then serializes the result to bytes. Each entity
 * declares its id and uid, its last property id, and every property with its type, id, uid and
 * flags. The last entity, index and relation ids are set once, before any entity is added.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * ObjectBox store builder for the recording and favourites entities. The model repeats the
 * entity and property ids of the *_ entity infos; the uids are fixed numbers that must not
 * change once a store has been written.
 */
public final class MyObjectBox {

    /**
     * Private constructor, so the class is used only through its static builder().
     */
    private MyObjectBox() {
    }

    /**
     * Returns a builder that is not yet built; the caller configures it further and then builds
     * the store.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // The five entity infos registered here correspond one to one to the five entities that
        // getModel defines.
        builder.entity(Recording_.__INSTANCE);
        builder.entity(SeriesRecording_.__INSTANCE);
        builder.entity(RecordingUsageSummary_.__INSTANCE);
        builder.entity(ScheduledEpisode_.__INSTANCE);
        builder.entity(FavoriteData_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity ids 1, 2, 3, 5 and 6 are used and no entity here takes id 4. The last entity id
        // is 6, which carries the same uid as FavoriteData in buildEntityFavoriteData. A new
        // entity would take id 7 and update this call.
        modelBuilder.lastEntityId(6, 2239805891820669507L);
        // No property carries an index flag and no relation is declared, so both last ids stay at
        // zero.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityRecording(modelBuilder);
        buildEntitySeriesRecording(modelBuilder);
        buildEntityRecordingUsageSummary(modelBuilder);
        buildEntityScheduledEpisode(modelBuilder);
        buildEntityFavoriteData(modelBuilder);
        // Serializes the finished model into the byte array that the BoxStoreBuilder constructor
        // takes.
        return modelBuilder.build();
    }

    private static void buildEntityRecording(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("Recording");
        // The last property id is 47 with the uid of thumbnail_formats, the highest property id
        // below. The ids skip 11, 12, 24, 25, 27, 28, 30, 31, 32, 35 and 36, and they do not
        // follow declaration order. A new property would take id 48 and update this call.
        entityBuilder.id(1, 65545299846100743L).lastPropertyId(47, 396997418943407300L);
        // The ID flag marks the store's own long key, the @Id field _objectId. Its property id 43
        // shows that property ids are independent of position.
        entityBuilder.property("_objectId", PropertyType.Long).id(43, 2311676827052312879L)
                .flags(PropertyFlags.ID);
        // A String property with no flag may be stored as null, unlike the NOT_NULL Long
        // properties.
        entityBuilder.property("_category", PropertyType.String).id(44, 6981101276891899137L);
        // Long properties that back primitive long fields carry NOT_NULL. All six of them here
        // (_last_update_time, end_time, expiry_time, recording_end_time, recording_start_time and
        // start_time) do so.
        entityBuilder.property("_last_update_time", PropertyType.Long).id(45, 7921154018797987872L)
                .flags(PropertyFlags.NOT_NULL);
        // category is a List<String> field stored through StringListConverter, so it is declared
        // here as a single String column.
        entityBuilder.property("category", PropertyType.String).id(33, 7156324519705915987L);
        entityBuilder.property("channel_id", PropertyType.String).id(8, 7468491949799368788L);
        entityBuilder.property("child_protection_rating", PropertyType.String).id(20, 1246302792840615224L);
        entityBuilder.property("client_device_id", PropertyType.String).id(39, 7323223809524185583L);
        entityBuilder.property("end_time", PropertyType.Long).id(6, 6446725244234492055L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("expiry_time", PropertyType.Long).id(38, 7001129722841917600L)
                .flags(PropertyFlags.NOT_NULL);
        // The server's recording id, stored as a plain String column separate from the numeric
        // _objectId key.
        entityBuilder.property("id", PropertyType.String).id(1, 1339203577123217156L);
        entityBuilder.property("name", PropertyType.String).id(2, 896906365235048194L);
        entityBuilder.property("post_roll_duration", PropertyType.String).id(22, 3803138073400235407L);
        entityBuilder.property("profile_id", PropertyType.String).id(18, 4225676701733387648L);
        entityBuilder.property("program_id", PropertyType.String).id(5, 5713536057738453489L);
        entityBuilder.property("recording_end_time", PropertyType.Long).id(7, 5708737490532705097L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recording_start_time", PropertyType.Long).id(3, 6595917666019096593L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recording_status", PropertyType.String).id(9, 5124317104023649361L);
        entityBuilder.property("recording_stb_error_code", PropertyType.String).id(41, 2302229226654337760L);
        entityBuilder.property("recording_stb_status", PropertyType.String).id(40, 1443196920396493011L);
        entityBuilder.property("series_id", PropertyType.String).id(16, 5602506964782947872L);
        entityBuilder.property("series_name", PropertyType.String).id(17, 642072961667385783L);
        entityBuilder.property("shared_ref_id", PropertyType.String).id(37, 1807917674663660559L);
        entityBuilder.property("start_time", PropertyType.Long).id(4, 1694548205092488442L)
                .flags(PropertyFlags.NOT_NULL);
        // sku_id, like genre_list and thumbnail_formats, is a converted List<String> field, so it
        // also appears as a String column.
        entityBuilder.property("sku_id", PropertyType.String).id(14, 757553007982536581L);
        entityBuilder.property("media_id", PropertyType.String).id(10, 123716463353922339L);
        entityBuilder.property("rec_uid", PropertyType.String).id(34, 4979680964084665172L);
        entityBuilder.property("backend_channel_id", PropertyType.String).id(19, 2669207616570037322L);
        entityBuilder.property("genre_list", PropertyType.String).id(23, 2900753192846820484L);
        entityBuilder.property("actual_start_time", PropertyType.String).id(26, 6812859263376705928L);
        entityBuilder.property("media_class", PropertyType.String).id(15, 5722087318656249274L);
        entityBuilder.property("guide_provider", PropertyType.String).id(21, 424309863940307253L);
        entityBuilder.property("description", PropertyType.String).id(29, 8337303761922354777L);
        entityBuilder.property("media_aspect_ratio", PropertyType.String).id(42, 1843122273738240627L);
        entityBuilder.property("netpvr_shard_id", PropertyType.String).id(13, 303806637606466259L);
        entityBuilder.property("thumbnail_id", PropertyType.String).id(46, 8340881322570983876L);
        // This is the property that the lastPropertyId call above names. Its id and uid must stay
        // equal to that call.
        entityBuilder.property("thumbnail_formats", PropertyType.String).id(47, 396997418943407300L);
        entityBuilder.entityDone();
    }

    private static void buildEntitySeriesRecording(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("SeriesRecording");
        // The last property id is 36, the id of is_series_across_all_channels below. The
        // SeriesRecording property ids are sparse, from 1 to 36.
        entityBuilder.id(2, 3729076565775831698L).lastPropertyId(36, 794576865232675608L);
        entityBuilder.property("_objectId", PropertyType.Long).id(1, 221737587259788482L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("series_id", PropertyType.String).id(4, 1539641459980200435L);
        entityBuilder.property("channel_id", PropertyType.String).id(6, 6335077054740350210L);
        entityBuilder.property("profile_id", PropertyType.String).id(3, 6245940832559762636L);
        entityBuilder.property("id", PropertyType.String).id(23, 7142656631964719399L);
        entityBuilder.property("name", PropertyType.String).id(24, 9213477686933342620L);
        entityBuilder.property("creation_time", PropertyType.Long).id(35, 5683473804384047043L)
                .flags(PropertyFlags.NOT_NULL);
        // Bool properties carry NOT_NULL like the Long ones, so a stored flag is never null.
        entityBuilder.property("allow_repeat_recording", PropertyType.Bool).id(16, 5393336028531678070L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("post_roll_duration", PropertyType.String).id(13, 4254698401357736297L);
        entityBuilder.property("is_series_across_all_channels", PropertyType.Bool).id(36, 794576865232675608L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntityRecordingUsageSummary(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("RecordingUsageSummary");
        // Four contiguous property ids from 1 to 4. Each time column is a NOT_NULL Long that
        // matches the primitive long fields of RecordingUsageSummary.
        entityBuilder.id(3, 6725448874407292026L).lastPropertyId(4, 8454845742795493334L);
        entityBuilder.property("_objectId", PropertyType.Long).id(1, 5863643021309124684L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("time_used", PropertyType.Long).id(2, 2042616618144899236L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("time_available", PropertyType.Long).id(3, 5468694772578068051L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("time_alloted", PropertyType.Long).id(4, 8454845742795493334L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntityScheduledEpisode(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("ScheduledEpisode");
        // Entity id 5. The last property id, 8, belongs to program_end_time below.
        entityBuilder.id(5, 6174541310357457016L).lastPropertyId(8, 6002995633034456758L);
        entityBuilder.property("_objectId", PropertyType.Long).id(1, 7481780898950331191L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("_last_update_time", PropertyType.Long).id(2, 8929309347587471423L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("program_id", PropertyType.String).id(3, 3156400396944163747L);
        entityBuilder.property("shared_ref_id", PropertyType.String).id(4, 6463854351389047528L);
        entityBuilder.property("series_id", PropertyType.String).id(5, 4962097357986042147L);
        entityBuilder.property("channel_id", PropertyType.String).id(6, 7373736472238770823L);
        entityBuilder.property("program_start_time", PropertyType.Long).id(7, 491477522706553681L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("program_end_time", PropertyType.Long).id(8, 6002995633034456758L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildEntityFavoriteData(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("FavoriteData");
        // Entity id 6 and its uid must equal the values passed to lastEntityId in getModel. The
        // last property id, 4, is profileId.
        entityBuilder.id(6, 2239805891820669507L).lastPropertyId(4, 6049435479233613768L);
        entityBuilder.property("_objectId", PropertyType.Long).id(1, 9032687819431230049L)
                .flags(PropertyFlags.ID);
        // timestampMs is a primitive long field, so it is NOT_NULL. The two String columns carry
        // no flag and may hold null.
        entityBuilder.property("timestampMs", PropertyType.Long).id(2, 1025477972959291835L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("channelId", PropertyType.String).id(3, 8625916070132192491L);
        entityBuilder.property("profileId", PropertyType.String).id(4, 6049435479233613768L);
        entityBuilder.entityDone();
    }
}
