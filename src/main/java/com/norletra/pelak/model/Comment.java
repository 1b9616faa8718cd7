/*
 * Read-only Gson model of one comment: author username, text content and date, each taken as a raw
 * string from the JSON key of the same name.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("content")
    private String content;

    /**
     * The date stays a string; nothing here parses it or checks its format.
     */
    @Expose
    @SerializedName("date")
    private String date;

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
