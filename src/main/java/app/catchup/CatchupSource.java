/*
 * Holds one catchup content data source, created by the factory when the object is built and
 * shared by every user of this instance.
 */
package app.catchup;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;

public final class CatchupSource {

  public final ContentDataSource<?>
      dataSource = ContentDataSourceFactory.createSource2(ContentDataSource.Type.CATCHUP);
}
