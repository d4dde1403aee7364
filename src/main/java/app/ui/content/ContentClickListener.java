/*
 * Forwards a fixed content item and its enabled flag to a PlayOptionsPresenter on click, ignoring
 * which view was clicked.
 */
package app.ui.content;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ContentClickListener implements View.OnClickListener {

  public final PlayOptionsPresenter handler;
  public final ContentData content;
  /**
   * Not checked here; it is passed through unchanged on every click.
   */
  public final boolean enabled;

  public ContentClickListener(PlayOptionsPresenter handler, ContentData content, boolean enabled) {
    this.handler = handler;
    this.content = content;
    this.enabled = enabled;
  }

  @Override
  public final void onClick(View view) {
    handler.onItemClick(content, enabled);
  }
}
