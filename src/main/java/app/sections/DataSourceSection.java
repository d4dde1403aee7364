/*
 * Loads a section's items lazily from a ContentDataSource and collects them into a list that is
 * handed to a follow-up action.
 */
package app.sections;

import api.Api1Retrofit;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.DispatchAdapter;

import java.util.List;

import rx.Observable;
import rx.internal.operators.CachedObservable;
public final class DataSourceSection implements Section
{
	public final ContentDataSource<?> source;
	public final Object key;

	public DataSourceSection(ContentDataSource source, Object key)
	{
		this.source = source;
		this.key = key;
	}

	public List<ContentData> items;
	public CachedObservable cachedItems;
	public String label;
	public String subtitle;

	@Override
	public rx.Completable load()
	{
		// Built once, later loads share the cached result
		if (cachedItems == null)
		{
			// defer leaves the source untouched until the first subscription. CachedObservable
			// then replays the same list, or the same error, to every later load without querying
			// the source again.
			cachedItems = CachedObservable.from(
				rx.Observable.defer(new Api1Retrofit(this, 1))
					.toList()
					.doOnNext(new DispatchAdapter(this, 3)));
		}

		return rx.Completable.fromObservable(cachedItems);
	}

	@Override
	public String toString()
	{
		return "Data Source = " + DataSourceSection.this.source.getClass().getSimpleName();
	}
}
