/*
 * Func1 with four behaviours chosen by type. Type 0 feeds ContentData back into resolveTarget with
 * allowCatchup false. Type 1 is a predicate that is true for any TypedContent whose postroll type
 * is not -1. Type 2 builds ContentData from the first shared ref in a details response. Other
 * types decide whether shared-ref content must be loaded in full before use.
 */
package app.playback;

import androidx.appcompat.widget.j_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.ContentRequest;
import com.symerex.client.connect.core.models.PostrollContentModel;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;

import rx.functions.Func1;

import rx.internal.util.ScalarSynchronousObservable;

public final class ResolverMapper implements Func1 {
    public final int type;

    public ResolverMapper(int type) {
        this.type = type;
    }

    @Override
    public final Object call(Object obj) {
        // z is never reassigned. It supplies the false result of type 1 and the last argument of
        // the ContentRequest below.
        boolean z = false;
        switch (this.type) {
            case 0:
                return PlaybackContentResolver.resolveTarget((ContentData) obj, false);
            case 1:
                return ((PostrollContentModel.TypedContent) obj).type != -1 ? true : z;
            case 2:
                SharedRefDetailsResponse sharedRefDetailsResponse = (SharedRefDetailsResponse) obj;
                // A null response or an empty shared_refs list yields null rather than an error,
                // so the caller receives a null item.
                if (sharedRefDetailsResponse == null || !StringUtils.isNotEmpty(sharedRefDetailsResponse.shared_refs)) {
                    return null;
                }
                return ContentDataFactory.fromSharedRef(sharedRefDetailsResponse.shared_refs.get(0));
            default:
                ContentData data = (ContentData) obj;
                // Only a shared_ref with neither hinted asset refs nor children is loaded from the
                // SHARED_REF_DETAILS source, keyed by its content id and the current DMA id. That
                // RxJava 3 result becomes a v1 Observable with buffering backpressure. Any other
                // content is emitted at once as a single-item Observable.
                boolean needsFullLoad = "shared_ref".equals(data.refType) && StringUtils.isNullOrEmpty(data.getHintedAssetRefs()) && StringUtils.isNullOrEmpty(data.getChildren());
                if (needsFullLoad) {
                    return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS).load(new ContentRequest(data.contentId, ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager().getDmaId(), z)), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
                }
                return ScalarSynchronousObservable.create(data);
        }
    }
}
