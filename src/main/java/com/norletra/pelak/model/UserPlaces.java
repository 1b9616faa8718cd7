/*
 * Payload pairing one user with lists of places, which may arrive under "places" or "data" and are
 * read through separate getters; each list stays null when its key is absent.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserPlaces {

@Expose
@SerializedName("user")
private User user;
@Expose
@SerializedName("places")
private List<Place> places = null;
@Expose
@SerializedName("data")
private List<Place> data = null;

public List<Place> getPlaces() {
return places;
}

public User getUser() {
return user;
}

public List<Place> getData() {
return data;
}

}
