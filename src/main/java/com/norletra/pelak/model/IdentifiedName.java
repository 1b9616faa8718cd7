/*
 * Generic id-and-name pair read from the JSON keys "id" and "name" and writable through setters;
 * id is a primitive int, so a missing key leaves 0.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentifiedName {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
