/*
 * Retrofit interface against BASE_URL. Each method returns a Call whose response body is parsed as
 * a Gson JsonArray, and results are paged by the page query parameter.
 */
package com.pelvavel.clubmusic.db;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MusicApi {
    String BASE_URL = "https://api-v2.hearthis.at/";

    /**
     * The path fixes ten items per page; the two feed calls differ only in the type value.
     */
    @GET("feed/?count=10&type=popular")
    Call<JsonArray> getPopular(@Query("page") int page);

    @GET("feed/?count=10&type=new")
    Call<JsonArray> getNew(@Query("page") int page);


    /**
     * Unlike the feed calls, the caller chooses the page size through count.
     */
    @GET("search")
    Call<JsonArray> getSearch(@Query("t") String search_text,@Query("page") int page,@Query("count") int count);

    /**
     * path fills the path segment, and the trailing slash is kept in the request URL.
     */
    @GET("{path}/")
    Call<JsonArray> getFromPath(@Path("path") String path,@Query("type") String type,@Query("page") int page,@Query("count") int count);
}
