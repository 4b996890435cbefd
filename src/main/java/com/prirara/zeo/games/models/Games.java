/*
 * Top-level Gson target for a games JSON response: the games key becomes a list of Game objects.
 * The list is null, not empty, when that key is missing, so check it before iterating.
 */
package com.prirara.zeo.games.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Games {

    @SerializedName("games")
    @Expose
    private List<Game> games = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
