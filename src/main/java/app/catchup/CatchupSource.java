package app.catchup;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.DataSourceFactory;

public final class CatchupSource {

  /**
   * Every instance creates its own catchup data source.
   */
  public final ContentDataSource<?>
      dataSource = DataSourceFactory.create(ContentDataSource.Type.CATCHUP);
}
