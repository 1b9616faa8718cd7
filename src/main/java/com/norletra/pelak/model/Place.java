/*
 * Gson model of a place: identity, texts, coordinates, contact links, image, category data, ad
 * fields, a plate string and like and view counters, most filled from JSON and some also set
 * through setters. Only tag and enabled lack Gson annotations; they are plain fields read and
 * written through their accessors.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Place {
/**
 * Boxed Integer, so a response without "id" leaves it null rather than 0, and unboxing getId()
 * into an int would then throw.
 */
@Expose
@SerializedName("id")
private Integer id;
@Expose
@SerializedName("name")
private String name;
private String tag;
@Expose
@SerializedName("intro")
private String intro;
@Expose
@SerializedName("description")
private String description;
/**
 * Coordinates are kept as the strings received; callers must parse them before any arithmetic, and
 * a missing value stays null.
 */
@Expose
@SerializedName("latitude")
private String latitude;
@Expose
@SerializedName("longitude")
private String longitude;
@Expose
@SerializedName("address")
private String address;
@Expose
@SerializedName("phone")
private String phone;
@Expose
@SerializedName("email")
private String email;
@Expose
@SerializedName("website")
private String website;
@Expose
@SerializedName("instagram")
private String instagram;
@Expose
@SerializedName("image")
private String image;
@Expose
@SerializedName("category")
private String category;
/**
 * Integer ids of the place's categories; getCategories returns this same list, so changes made
 * through it alter the place.
 */
@Expose
@SerializedName("categories")
private ArrayList<Integer> categories;
@Expose
@SerializedName("ads")
private String ads;
@Expose
@SerializedName("ads_link")
private String adsLink;
/**
 * The JSON key "pelak" is mapped onto the field plate.
 */
@Expose
@SerializedName("pelak")
private String plate;
/**
 * Primitive counters, so they read 0 when the JSON omits them.
 */
@Expose
@SerializedName("likes")
private int likes;
@Expose
@SerializedName("views")
private int views;
/**
 * The JSON key "public" is a Java keyword and cannot name a field, so it is held as publicity, a
 * string rather than a boolean.
 */
@Expose
@SerializedName("public")
private String publicity;
private boolean enabled;
@Expose
@SerializedName("photos")
private List<Object> photos = null;

    public Integer getId() {
return id;
}

public void setId(Integer id) {
this.id = id;
}

public void setName(String name) {
this.name = name;
}

public void setEnabled(boolean enabled) {
this.enabled = enabled;
}

public String getName() {
return name;
}

public void setIntro(String intro) {
this.intro = intro;
}

public String getIntro() {
return intro;
}

public void setLatitude(String latitude) {
this.latitude = latitude;
}

public String getDescription() {
return description;
}

public void setLongitude(String longitude) {
this.longitude = longitude;
}

public String getLatitude() {
return latitude;
}

public void setPhone(String phone) {
this.phone = phone;
}

public String getLongitude() {
return longitude;
}

public void setImage(String image) {
this.image = image;
}

public String getAddress() {
return address;
}

public void setTag(String tag) {
this.tag = tag;
}

public String getPhone() {
return phone;
}

public void setPlate(String plate) {
this.plate = plate;
}

public String getEmail() {
return email;
}

public String getWebsite() {
return website;
}

public String getImage() {
return image;
}

public String getCategory() {
return category;
}

public String getTag() {
return tag;
}

public String getAds() {
return ads;
}

public String getAdsLink() {
return adsLink;
}

public String getPlate() {
return plate;
}

public String getInstagram() {
return instagram;
}

public int getLikes() {
return likes;
}

public int getViews() {
return views;
}

public String getPublicity() {
return publicity;
}

public boolean isEnabled() {
return enabled;
}

public ArrayList<Integer> getCategories() {
return categories;
}
}
