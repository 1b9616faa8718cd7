/*
 * Declares the server's HTTP endpoints as a Retrofit interface, covering login and profile, place
 * lists and searches, likes, comments, and adding, updating or removing a user's place. Retrofit
 * builds the implementation, and each method returns an unstarted Call that the caller must
 * enqueue or execute. For methods that take @Url, the caller builds the address itself. Calls
 * typed ApiResponse are decoded by the Gson converter that RetrofitClient installs, while calls
 * typed ResponseBody leave parsing to the caller.
 */
package com.norletra.pelak.repository.remote;

import com.norletra.pelak.model.ApiResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PelakService {

    @FormUrlEncoded
    @POST("api/v2/login")
    Call<ResponseBody> login(@Field("phone") String phone);

    @GET("api/v2/user/info")
    Call<ApiResponse> getUserInfo(@Query("phone") String phone);

    /**
     * The text fields and the avatar file go into one multipart body. Each text field must be
     * wrapped by the caller as a RequestBody, and Retrofit leaves out any part passed as null.
     */
    @Multipart
    @POST
    Call<ResponseBody> saveUserInfo(@Url String url, @Part("active") RequestBody active, @Part("username") RequestBody username,
                                    @Part("name") RequestBody name, @Part("email") RequestBody email,
                                    @Part("instagram") RequestBody instagram, @Part("address") RequestBody address,
                                    @Part MultipartBody.Part avatar);

    /**
     * Coordinates are passed as strings, so the caller controls their format.
     */
    @GET("api/v2/places/tag")
    Call<ApiResponse> getPlacesWithTagAndLocation(@Query("tag") String tag, @Query("latitude") String lat, @Query("longitude") String lng);

    @GET("api/v2/places")
    Call<ApiResponse> listPlaces(@Query("latitude") String lat, @Query("longitude") String lng, @Query("page") int page,
                                 @Query("category") int categoryId, @Query("per_page") int perPage);

    /**
     * The raw body is returned, and PlaceRemoteRepository parses it into ApiResponse itself.
     */
    @GET("api/v2/places/search")
    Call<ResponseBody> searchPlaces(@Query("latitude") String lat, @Query("longitude") String lng, @Query("q") String query, @Query("page") int page);

    @GET("api/v2/places/search/tag")
    Call<ResponseBody> searchPlacesByTag(@Query("latitude") String lat, @Query("longitude") String lng, @Query("tag") String tag, @Query("page") int page);

    @GET("api/v2/place/pelak")
    Call<ApiResponse> getPlaceWithPelak(@Query("pelak") String pelak);

    /**
     * checkLike and likeUnLike post the same phone field to a URL the caller supplies, so only
     * that URL tells the two requests apart.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> checkLike(@Url String url, @Field("phone") String phone);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> likeUnLike(@Url String url, @Field("phone") String phone);

    /**
     * per_page is sent as a string here, while getComments below sends page as an int.
     */
    @GET
    Call<ResponseBody> getCommentsPerPage(@Url String url, @Query("per_page") String perPage);

    @GET
    Call<ResponseBody> getComments(@Url String url, @Query("page") int page);

    @Multipart
    @POST
    Call<ResponseBody> addComment(@Url String url, @Part("phone") RequestBody phone, @Part("content") RequestBody comment);

    @GET("api/v2/user/places")
    Call<ApiResponse> getUserPlaces(@Query("phone") String phone);

    /**
     * There is no body and no parameter, so the URL passed in is the only thing that identifies
     * the place.
     */
    @POST
    Call<ResponseBody> removePlace(@Url String url);

    /**
     * The image is the one unnamed part, because a MultipartBody.Part carries its own name and
     * file name. All other parts are named here.
     */
    @Multipart
    @POST("api/v2/place/add")
    Call<ResponseBody> addPlace(@Part("phone") RequestBody phone, @Part("name") RequestBody name, @Part("intro") RequestBody intro,
                                @Part("description") RequestBody description, @Part("latitude") RequestBody latitude,
                                @Part("longitude") RequestBody longitude, @Part("address") RequestBody address,
                                @Part("tel") RequestBody tel, @Part("email") RequestBody email, @Part("website") RequestBody website,
                                @Part("instagram") RequestBody instagram, @Part("categories") RequestBody categories,
                                @Part("pictures") RequestBody pictures, @Part MultipartBody.Part image,
                                @Part("pictures2") RequestBody pictures2);

    /**
     * Takes the same parts as addPlace, with the target URL added in front and a beta part added
     * at the end.
     */
    @Multipart
    @POST
    Call<ResponseBody> updatePlace(@Url String url, @Part("phone") RequestBody phone, @Part("name") RequestBody name,
                                   @Part("intro") RequestBody intro, @Part("description") RequestBody description,
                                   @Part("latitude") RequestBody latitude, @Part("longitude") RequestBody longitude,
                                   @Part("address") RequestBody address, @Part("tel") RequestBody tel,
                                   @Part("email") RequestBody email, @Part("website") RequestBody website,
                                   @Part("instagram") RequestBody instagram, @Part("categories") RequestBody categories,
                                   @Part("pictures") RequestBody pictures, @Part MultipartBody.Part image,
                                   @Part("pictures2") RequestBody pictures2, @Part("beta") RequestBody beta);
}
