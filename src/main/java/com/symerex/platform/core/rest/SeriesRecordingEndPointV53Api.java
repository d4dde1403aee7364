/*
 * Declares one Retrofit read of a profile's series recordings detail, plain or with an
 * x-app-options header, returning an untyped Observable.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface SeriesRecordingEndPointV53Api {

	/**
	 * Only the profile ID and the Authorization header vary; the response is left as Object for
	 * the converter to shape.
	 */
	@GET("core/v5.3/recording/{carrierproductversion}/seriesRecordings/{profile_id}/detail.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getSeriesRecordings(@Path(value = "profile_id") String profile_id,
			@Header(value = "Authorization") String Authorization);

	@GET("core/v5.3/recording/{carrierproductversion}/seriesRecordings/{profile_id}/detail.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getSeriesRecordings(@Header(value = "x-app-options") String xOption,
			@Path(value = "profile_id") String profile_id, @Header(value = "Authorization") String Authorization);
}
