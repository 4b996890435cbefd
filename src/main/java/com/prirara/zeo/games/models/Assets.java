/*
 * Holds the image references of one game as Gson reads them from JSON, each field bound to the
 * JSON key named in its @SerializedName. Every field is a plain string or string list kept as
 * read; nothing here fetches, checks or resizes images. Game carries one instance under its assets
 * key.
 */
package com.prirara.zeo.games.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Assets {
    @SerializedName("brickTiny")
    @Expose
    private String brickTiny;
    @SerializedName("brick")
    @Expose
    private String brick;
    @SerializedName("coverTiny")
    @Expose
    private String coverTiny;
    @SerializedName("cover")
    @Expose
    private String cover;
    /**
     * Starts null and stays null when the JSON has no screens key, so callers must check before
     * iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("screens")
    @Expose
    private List<String> screens = null;
    @SerializedName("thumb")
    @Expose
    private String thumb;
    @SerializedName("square")
    @Expose
    private String square;
    @SerializedName("wall")
    @Expose
    private String wall;
    /**
     * Has no Gson annotations, so Gson never puts unknown keys here by itself; it fills only
     * through setAdditionalProperty, and getAdditionalProperties hands out this same map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getBrickTiny() {
        return brickTiny;
    }

    public void setBrickTiny(String brickTiny) {
        this.brickTiny = brickTiny;
    }

    public String getBrick() {
        return brick;
    }

    public void setBrick(String brick) {
        this.brick = brick;
    }

    public String getCoverTiny() {
        return coverTiny;
    }

    public void setCoverTiny(String coverTiny) {
        this.coverTiny = coverTiny;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<String> getScreens() {
        return screens;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public String getWall() {
        return wall;
    }

    public void setWall(String wall) {
        this.wall = wall;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
