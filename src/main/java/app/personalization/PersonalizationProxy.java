/*
 * Stands in for the recents repository and forwards every RecentsRepository call to the current
 * model, which starts as a fixed local model. refreshModel switches to a RecentsRepositoryImpl for
 * the active profile. That repository is backed by an ObjectBox store named "personalization",
 * which is built on first use and kept for later switches, plus a PrefsAPI service and the
 * configured lineup. syncRecents is meant for use after that switch, and switchToAnonymousModel
 * returns to the local model while leaving the store open. The model field is the only state the
 * delegating methods read, so which backend answers depends on when a call is made.
 */
package app.personalization;

import android.content.Context;

import app.connect.component.ConnectComponentImpl;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import app.recents.RecentsEntry;
import app.recents.RecentsQuery;
import app.recents.RecentsRepository;
import app.recents.RecentsRepositoryImpl;

import app.support.utils.TimeFormatter;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.personalization.objectbox.RecentsData_;
import com.symerex.client.personalization.objectbox.SearchRecentsData_;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.util.StringUtils;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

import java.util.ArrayList;
import java.util.List;

public final class PersonalizationProxy implements RecentsRepository {
    /**
     * Created once with the proxy; refreshModel compares model against this instance by identity
     * to tell whether a switch has already happened.
     */
    public final TimeFormatter localModel = new TimeFormatter();
    /**
     * Null until the first switch; after that it is reused by each later RecentsRepositoryImpl
     * instead of a new store being built.
     */
    public BoxStore boxStore;
    /**
     * The object every delegating method calls; only refreshModel and switchToAnonymousModel
     * replace it.
     */
    public RecentsRepository model = this.localModel;

    @Override
    public final Observable<Boolean> changes() {
        // Returns the current model's stream. A subscriber keeps listening to that model after
        // refreshModel or switchToAnonymousModel replaces it, so it has to call again to follow
        // the new model.
        return this.model.changes();
    }

    @Override
    public final RecentsEntry findItem(String id) {
        return this.model.findItem(id);
    }

    @Override
    public final Single<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        // Results come from whichever model is current at call time: the local one before
        // refreshModel switches, and the profile's repository afterwards.
        return this.model.fetchRecents(query);
    }

    @Override
    public final Single<List<RecentsEntry>> fetchAll() {
        return this.model.fetchAll();
    }

    @Override
    public final Single<List<RecentsEntry>> fetchSnapshot() {
        return this.model.fetchSnapshot();
    }

    @Override
    public final long getPosition(String contentId) {
        return this.model.getPosition(contentId);
    }

    @Override
    public final List<RecentsEntry> getAll() {
        return this.model.getAll();
    }

    @Override
    public final void clear() {
        this.model.clear();
    }

    @Override
    public final Single saveRecents(ArrayList items) {
        return this.model.saveRecents(items);
    }

    public final boolean refreshModel(Context context) {
        // The profile id is read and logged on every call, even when no switch follows.
        String profileId = AppManager.component.getProfileManager().getActiveProfileId();
        EventHub.getInstance().info("PrefsModelProxy", "Use authenticated personalization model. ProfileId = " + profileId);
        RecentsRepository oldModel = this.model;
        // Switches only away from the local model and only for a non-empty profile id. A user
        // model already in place is kept, even if the active profile has changed, until
        // switchToAnonymousModel resets it.
        if (this.localModel == oldModel && StringUtils.isNotEmpty(profileId)) {
            // A fresh PrefsAPI service is obtained on each switch, even when the store is reused.
            PrefsAPI prefsAPI = AppManager.mainController.getRestConnector().getNewService(PrefsAPI.class);
            if (this.boxStore == null) {
                // Describes the entities and properties of the personalization ObjectBox store.
                ModelBuilder modelBuilder = new ModelBuilder();
                // Each last* id must equal the highest id declared below: entity 3 is
                // SearchRecentsData, index 7 is on shared_ref_id and property 16 is shared_ref_id,
                // each with the same uid.
                modelBuilder.lastEntityId(3, 7980590967894537923L);
                modelBuilder.lastIndexId(7, 239405010291042472L);
                modelBuilder.lastRelationId(0, 0L);
                // The numbers passed to property and flags are ObjectBox type and flag codes. Each
                // id pairs a sequence number with a uid that identifies the stored schema, so
                // existing stores depend on these pairs staying as they are.
                ModelBuilder.EntityBuilder indexEntityBuilder = modelBuilder.entity("RecentsData");
                indexEntityBuilder.id(2, 7493954960380612356L);
                indexEntityBuilder.lastPropertyId(16, 7249979068270499720L);
                ModelBuilder.PropertyBuilder propertyBuilder = indexEntityBuilder.property("id", 6);
                propertyBuilder.id(1, 4003345212813682632L);
                propertyBuilder.flags(1);
                // ref_id, profile_id, series_id and shared_ref_id are the four RecentsData fields
                // given both flags 2048 and an index id.
                propertyBuilder = indexEntityBuilder.property("ref_id", 9);
                propertyBuilder.id(2, 1471737255491605676L);
                propertyBuilder.flags(2048);
                propertyBuilder.indexId(3, 5749208075431481051L);
                propertyBuilder = indexEntityBuilder.property("ref_type", 9);
                propertyBuilder.id(3, 3137408720599957864L);
                propertyBuilder = indexEntityBuilder.property("duration", 9);
                propertyBuilder.id(4, 7094811985453188876L);
                propertyBuilder = indexEntityBuilder.property("current_stream_position", 9);
                propertyBuilder.id(5, 981579912794439869L);
                propertyBuilder = indexEntityBuilder.property("created_time", 6);
                propertyBuilder.id(6, 2690282555406461572L);
                propertyBuilder = indexEntityBuilder.property("server_confirmed", 1);
                propertyBuilder.id(7, 5958221561606264000L);
                propertyBuilder = indexEntityBuilder.property("completed", 1);
                propertyBuilder.id(8, 6093485255715921834L);
                propertyBuilder = indexEntityBuilder.property("category", 9);
                propertyBuilder.id(9, 6397973170953572681L);
                propertyBuilder = indexEntityBuilder.property("em_format", 9);
                propertyBuilder.id(10, 3815532617415702094L);
                propertyBuilder = indexEntityBuilder.property("percent_completed", 9);
                propertyBuilder.id(11, 7066426014786318027L);
                propertyBuilder = indexEntityBuilder.property("profile_id", 9);
                propertyBuilder.id(12, 8923149854014558576L);
                propertyBuilder.flags(2048);
                propertyBuilder.indexId(4, 1123619919639788885L);
                propertyBuilder = indexEntityBuilder.property("lineup", 9);
                propertyBuilder.id(13, 5587221098975516280L);
                propertyBuilder = indexEntityBuilder.property("ott_provider", 9);
                propertyBuilder.id(14, 1372811897929835240L);
                propertyBuilder = indexEntityBuilder.property("series_id", 9);
                propertyBuilder.id(15, 4894981146802189153L);
                propertyBuilder.flags(2048);
                propertyBuilder.indexId(6, 6535222585344242915L);
                propertyBuilder = indexEntityBuilder.property("shared_ref_id", 9);
                propertyBuilder.id(16, 7249979068270499720L);
                propertyBuilder.flags(2048);
                propertyBuilder.indexId(7, 239405010291042472L);
                indexEntityBuilder.entityDone();
                // SearchRecentsData has keyword, modified_time and profile_id besides its id, and
                // only profile_id is indexed.
                ModelBuilder.EntityBuilder indexEntityBuilder2 = modelBuilder.entity("SearchRecentsData");
                indexEntityBuilder2.id(3, 7980590967894537923L);
                indexEntityBuilder2.lastPropertyId(4, 3245462804245101072L);
                propertyBuilder = indexEntityBuilder2.property("id", 6);
                propertyBuilder.id(1, 8502941236536433485L);
                propertyBuilder.flags(1);
                propertyBuilder = indexEntityBuilder2.property("keyword", 9);
                propertyBuilder.id(2, 4427352716646391125L);
                propertyBuilder = indexEntityBuilder2.property("modified_time", 6);
                propertyBuilder.id(3, 3476524511886871060L);
                propertyBuilder = indexEntityBuilder2.property("profile_id", 9);
                propertyBuilder.id(4, 3245462804245101072L);
                propertyBuilder.flags(2048);
                propertyBuilder.indexId(5, 1767436948340647944L);
                indexEntityBuilder2.entityDone();
                // The model built above and the RecentsData_ and SearchRecentsData_ entity info
                // are registered together, so a change to either entity has to be made in both.
                BoxStoreBuilder boxStoreBuilder = new BoxStoreBuilder(modelBuilder.build());
                boxStoreBuilder.entity(RecentsData_.__INSTANCE);
                boxStoreBuilder.entity(SearchRecentsData_.__INSTANCE);
                boxStoreBuilder.name("personalization");
                boxStoreBuilder.androidContext(context);
                this.boxStore = boxStoreBuilder.build();
            }
            BoxStore store = this.boxStore;
            AuthController authController = AppManager.component.getAuthController();
            String lineup;
            // Lineup is read from the client config only when super aggregation is supported;
            // otherwise, or when the config has no value, the empty string is passed.
            if (OttContentUtilsKt.isSuperAggregationSupported()) {
                int zero = ClientUtils.ZERO;
                lineup = (String) AppManager.component.getClientConfig().getRaw("lineup");
                if (lineup == null) {
                    lineup = "";
                }
            } else {
                lineup = "";
            }
            this.model = new RecentsRepositoryImpl(store, profileId, authController, prefsAPI, lineup);
        }
        // Returns true whenever a user model is active after the call, including when one was
        // already active before it, and false when the profile id was empty and the local model
        // stayed.
        return this.localModel != this.model;
    }

    /** Loads the user's recents from the server into the user model; called once the switch is made. */
    public final Single syncRecents() {
        // The cast requires model to be the RecentsRepositoryImpl that refreshModel installs, so
        // refreshModel has to have returned true first.
        return ((RecentsRepositoryImpl) this.model).refreshFromServer();
    }

    /** Goes back to the local model, so the next profile's login switches again. */
    public final void switchToAnonymousModel() {
        // boxStore is neither closed nor cleared here, so the next refreshModel reuses it.
        this.model = this.localModel;
    }
}
