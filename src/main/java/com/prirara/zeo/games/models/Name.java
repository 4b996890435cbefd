package com.prirara.zeo.games.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a game's name, keyed by language.
 */
public class Name {
    @SerializedName("en")
    @Expose
    private String en;

    public String getEn() {
        return en;
    }
}
