/*
 * Builds the ObjectBox store for the cache entry entity from a model built here in code, and
 * registers that entity's info. The ids and uids here must agree with the generated entity info.
 */
package com.symerex.client.cache;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * ObjectBox store builder for the client cache entries. The model repeats the entity and property ids of the *_ entity
 * infos; the uids are fixed numbers that must not change once a store has been written.
 */
public final class MyObjectBox {

    private MyObjectBox() {
    }

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Without this registration the store would not know how to map ClientCacheEntry objects.
        builder.entity(ClientCacheEntry_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id and uid must equal those of the newest entity, which is
        // ClientCacheEntry below with id 2.
        modelBuilder.lastEntityId(2, 1130077438339496413L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityClientCacheEntry(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityClientCacheEntry(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("ClientCacheEntry");
        // The last property id, 6, and its uid are those of the message property, the highest id
        // declared.
        entityBuilder.id(2, 1130077438339496413L).lastPropertyId(6, 3845766115716407759L);
        entityBuilder.property("id", PropertyType.Long).id(1, 8619493596057525332L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("key", PropertyType.String).id(2, 772364758889105597L);
        // The timestamp is flagged not null, so it always holds a value.
        entityBuilder.property("timestamp", PropertyType.Long).id(3, 7199707574878629626L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("body", PropertyType.String).id(4, 816664526558721314L);
        entityBuilder.property("header", PropertyType.String).id(5, 6420458187562945596L);
        entityBuilder.property("message", PropertyType.String).id(6, 3845766115716407759L);
        entityBuilder.entityDone();
    }
}
