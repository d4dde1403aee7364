/*
 * Links the inline preview module back to the catchup fragment. Opening content from the preview
 * navigates to it with the fragment's referrer data. The removeView callback makes the fragment's
 * selected content current for analytics and reports the Live/Catchup state.
 */
package app.catchup;

import android.os.Bundle;

import rx.functions.Action1;
import com.adobe.mobile.Analytics;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.modules.InlineModules;
import app.callback.GuideRowView;

public final class CatchupRecordingCallbacks extends InlineModules.InlineListener {
  public final CatchupFragment fragment;

  public CatchupRecordingCallbacks(CatchupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onInlineContent(ContentData content) {
    ReferrerInfo referrer = EventHub.getInstance().referrerInfo;
    // Copied before navigating, so the opened content is attributed to the row and tile it was
    // opened from.
    referrer.fillWith(fragment.referrerInfo);
    Bundle bundle = new Bundle();
    // Tags the navigation arguments so the destination sees a catchup recording type.
    bundle.putString("recordingtype", "catchup");
    ((FragmentNavigator) fragment.recordingsRepo).pushContent(content, bundle);
  }

  @Override
  public final void removeView(GuideRowView rowView) {
    EventHub.getInstance().currentContent.updateContentData(fragment.selectedContent);
    Analytics.trackState("Live/Catchup", null);
  }
}
