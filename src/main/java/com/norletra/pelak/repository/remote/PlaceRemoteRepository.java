/*
 * Runs place searches asynchronously and reduces each reply to one of three callback outcomes.
 * Both public methods format the coordinates as strings, enqueue the Call, and share one
 * dispatcher. The dispatcher reads the raw body, parses it with Gson as ApiResponse and takes out
 * the place list. Callbacks arrive on the main thread, because RetrofitClient sets a main-thread
 * callback executor.
 */
package com.norletra.pelak.repository.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.Place;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches places by name or plate and by tag through PelakService.
 */
public class PlaceRemoteRepository {

    /**
     * Exactly one of these methods runs per request. onSuccess gets the parsed list. onError
     * covers a non-2xx status, a missing body, a body that cannot be read or parsed, and a reply
     * without data or places.
     */
    public interface PlacesCallback {
        void onSuccess(List<Place> places);

        void onError();

        void onFailure();
    }

    private final PelakService service;

    public PlaceRemoteRepository(Context context) {
        service = RetrofitClient.createService(PelakService.class);
    }

    public void searchPlaces(double lat, double lng, String query, int page, PlacesCallback callback) {
        // "" + lat uses Double.toString, so 35.7 becomes "35.7" and 0 becomes "0.0".
        service.searchPlaces("" + lat, "" + lng, query, page).enqueue(dispatch(callback));
    }

    public void searchPlacesByTag(double lat, double lng, String tag, int page, PlacesCallback callback) {
        service.searchPlacesByTag("" + lat, "" + lng, tag, page).enqueue(dispatch(callback));
    }

    // The body is read here, so onFailure only means the server could not be reached.
    private Callback<ResponseBody> dispatch(final PlacesCallback callback) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                List<Place> places = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body, and an IOException from a broken stream
                        // is caught below. Gson returns null for an empty body, which the next
                        // check handles.
                        ApiResponse body = new Gson().fromJson(response.body().string(), ApiResponse.class);
                        if (body != null && body.getData() != null)
                            places = body.getData().getPlaces();
                    } catch (IOException | JsonParseException e) {
                        Log.e("PlaceRemoteRepository", "onResponse: " + e);
                    }
                }
                // An empty list still counts as success; only a missing list goes to onError.
                if (places != null)
                    callback.onSuccess(places);
                else
                    callback.onError();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
            }
        };
    }
}
