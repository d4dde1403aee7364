/*
 * Declares Retrofit reads for a profile's recordings, namely the detail of one program and a paged
 * summary, each with a plain overload and one that sends an x-app-options header first. Both
 * return untyped Observables, so callers get whatever the configured converter yields for Object.
 */
package com.symerex.platform.core.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RecordingEndPointV53Api {

	/**
	 * profile_id and program_id are both required path values; Retrofit rejects a null for either
	 * when it builds the request.
	 */
	@GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/detail/{program_id}.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getRecordingDetail(@Path(value = "profile_id") String profile_id,
			@Path(value = "program_id") String program_id, @Header(value = "Authorization") String Authorization);

	@GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/detail/{program_id}.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getRecordingDetail(@Header(value = "x-app-options") String xOption,
			@Path(value = "profile_id") String profile_id, @Path(value = "program_id") String program_id,
			@Header(value = "Authorization") String Authorization);
	

	/**
	 * Paging is driven by the caller: pageSize goes out as its decimal text, and nextPageCursor is
	 * omitted when null, so a call with a null cursor sends only pageSize.
	 */
	@GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/summary.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getRecordingsSummary(@Path(value = "profile_id") String profile_id,
			@Header(value = "Authorization") String Authorization,@Query(value="pageSize") Integer pageSize,@Query(value="nextPageCursor") String nextPageCursor);

	@GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/summary.json")
	@Headers({ "Content-Type:application/json" })
	rx.Observable<Object> getRecordingsSummary(@Header(value = "x-app-options") String xOption,
			@Path(value = "profile_id") String profile_id, @Header(value = "Authorization") String Authorization,@Query(value="pageSize") Integer pageSize,@Query(value="nextPageCursor") String nextPageCursor);
}
