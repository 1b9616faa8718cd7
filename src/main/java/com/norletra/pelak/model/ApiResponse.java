/*
 * Gson target for a response envelope: an Integer status and a UserPlaces payload under "data",
 * each left null when its key is absent.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("data")
    private UserPlaces data;

    public UserPlaces getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }
}
