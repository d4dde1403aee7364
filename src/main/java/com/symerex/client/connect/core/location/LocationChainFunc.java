/*
 * Holds five unrelated Rx mapping steps in one class: type picks the step, and value holds that
 * step's captured input, whose class differs per type. Type 0 starts a country permission check, 1
 * turns a Boolean into content or an error, and 2 pairs media parameters with a session. Type 3
 * groups programs by channel, and any other type copies offer artwork onto offer data.
 */
package com.symerex.client.connect.core.location;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.core.media.session.authorization.AcquiredSession;
import com.symerex.client.connect.core.models.SharedAssetsModel;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.ProgramData;

import app.location.LocationState;
import app.offers.RawOffer;
import media.MediaParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import rx.Single;
import rx.functions.Func1;

public final class LocationChainFunc implements Func1 {

    public final int type;
    public final Object value;

    public LocationChainFunc(Object object, int type) {
        super();
        this.value = object;
        this.type = type;
    }

    @Override
    public Object call(Object o) {
        // A type paired with a value of the wrong class fails with a ClassCastException at the
        // casts below.
        switch (type) {
            case 0 : {
                LocationChecker checker = (LocationChecker) value;
                LocationState locationInfo = (LocationState) o;
                return Single.create(new CountryPermissionCheck(checker, locationInfo));
            }
            case 1 : {
                Optional optional = (Optional) value;
                // A true input with content present aborts with PlaybackResolverException code 7,
                // which carries that content. A false input returns the content unchanged.
                if (((Boolean) o).booleanValue() && (optional instanceof Optional.Some)) {
                    throw new PlaybackResolverException(7, (ContentData) ((Optional.Some) optional).value);
                }
                return (ContentData) ((Optional.Some) optional).value;
            }
            case 2 : {
                AcquiredSession authorizationToken = (AcquiredSession) o;
                return new Pair<>((MediaParams) value, authorizationToken);
            }
            // Keeps at most two programs per channel in the model's shared map, and adds the
            // second only if its on-air state differs from the first. Returns whether this program
            // was stored. Example: an unseen channel stores [p1] and returns true. [p1 on air]
            // plus p2 off air becomes [p1, p2] and returns true. Two on-air programs, or a channel
            // already holding two, returns false.
            case 3 : {
                SharedAssetsModel model = (SharedAssetsModel) value;
                ContentData contentData = (ContentData) o;
                ProgramData programData = contentData.programData;
                HashMap programsByChannel = model.programsByChannel;
                boolean added;
                if (programsByChannel.containsKey(programData.channel_id)) {
                    int size = ((List) programsByChannel.get(programData.channel_id)).size();
                    added = false;
                    if (size < 2) {
                        ProgramData firstProgram = (ProgramData) ((List) programsByChannel.get(programData.channel_id)).get(0);
                        if (RecordingUtils.isProgramOnAir(firstProgram) != RecordingUtils.isProgramOnAir(programData)) {
                            ((List) programsByChannel.get(programData.channel_id)).add(programData);
                            added = true;
                        }
                    }
                } else {
                    List arrayList = new ArrayList<>();
                    arrayList.add(contentData.programData);
                    programsByChannel.put(programData.channel_id, arrayList);
                    added = true;
                }
                return added;
            }
            // Finds the first raw offer with the same offer id and copies its thumbnail id,
            // formats and display position onto the same OfferData, which is returned. With no
            // match the data comes back unchanged.
            default : {
                OfferData data = (OfferData) o;
                for (RawOffer rawOffer : (List<RawOffer>) value) {
                    if (data.offer_id.equals(rawOffer.getOfferId())) {
                        data.thumbnail_id = rawOffer.getThumbnailId();
                        data.thumbnail_format_list = rawOffer.getThumbnailFormats();
                        // The cast narrows the display position to int.
                        data.display_position = (int) rawOffer.getDisplayPosition();
                        break;
                    }
                }
                return data;
            }
        }
    }
}
