/*
 * Opens the ObjectBox box of FavoriteData rows and lists one profile's favorites.
 */
package com.symerex.client.connect.core.favorites

import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.FavoriteData_
import io.objectbox.Box
import io.objectbox.BoxStore

class FavoritesStore(store: BoxStore) {

    val box: Box<FavoriteData> = store.boxFor(FavoriteData::class.java)

    /**
     * Profile ids match case-sensitively, and no match gives an empty list.
     */
    fun getFavorites(profileId: String): List<FavoriteData> =
        box.query().equal(FavoriteData_.profileId, profileId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE).build().find()
}
