/*
 * Gson model of a user profile: an int id, username, phone, name, email, instagram, address,
 * avatar and an active flag held as a string, plus follower and following counts. Each of the nine
 * annotated fields has both a getter and a setter, so the object can be read from JSON or
 * assembled by hand.
 */
package com.norletra.pelak.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
@Expose
@SerializedName("id")
private int id;
@Expose
@SerializedName("username")
private String username;
/**
 * The phone number arrives under the key "user_phone", not "phone".
 */
@Expose
@SerializedName("user_phone")
private String phone;
@Expose
@SerializedName("name")
private String name;
@Expose
@SerializedName("email")
private String email;
@Expose
@SerializedName("instagram")
private String instagram;
@Expose
@SerializedName("address")
private String address;
@Expose
@SerializedName("avatar")
private String avatar;
/**
 * Kept as the raw string the server sends; nothing here turns it into a boolean.
 */
@Expose
@SerializedName("active")
private String active;
/**
 * No annotations and no setters, so nothing in these accessors assigns the counts, and they read 0
 * unless written some other way.
 */
private int followerCount;
private int followingCount;

public int getId() {
return id;
}

public void setId(int id) {
this.id = id;
}

public void setUsername(String username) {
this.username = username;
}

public String getUsername() {
return username;
}

public void setAvatar(String avatar) {
this.avatar = avatar;
}

public int getFollowerCount() {
return followerCount;
}

public void setPhone(String phone) {
this.phone = phone;
}

    public int getFollowingCount() {
        return followingCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getAddress() {
        return address;
    }

    public String getActive() {
        return active;
    }
}
