/*
 * Maps one game entry of a JSON feed onto Java fields through Gson, each @SerializedName naming
 * the key a field reads and writes. Simple values are boxed types, so a key missing from the JSON
 * leaves the field null rather than 0 or false, and callers must null-check before unboxing.
 * Nested objects such as Assets, Categories and Tags parse into their own classes. A Games
 * instance holds a list of these, and ClickDispatcher passes one as the payload for action 0.
 */
package com.prirara.zeo.games.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Game {

    @SerializedName("description")
    @Expose
    private Description description;
    /**
     * Boxed, so an absent key gives null; the accessors are getIsPortrait and setIsPortrait.
     */
    @SerializedName("isPortrait")
    @Expose
    private Boolean isPortrait;
    /**
     * Paired with width below; either may be null when the JSON omits it, so check both before
     * computing a ratio from them.
     */
    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("gamePlays")
    @Expose
    private Integer gamePlays;
    @SerializedName("privateAllowed")
    @Expose
    private Boolean privateAllowed;
    /**
     * Kept as the raw JSON string; nothing here parses or validates it as a color, and the same
     * holds for colorMuted.
     */
    @SerializedName("colorVibrant")
    @Expose
    private String colorVibrant;
    @SerializedName("gamePreviews")
    @Expose
    private GamePreviews gamePreviews;
    /**
     * No range is enforced here; whatever number Gson reads is stored, and an absent key leaves
     * null.
     */
    @SerializedName("rating")
    @Expose
    private Double rating;
    @SerializedName("numberOfRatings")
    @Expose
    private Integer numberOfRatings;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private Name name;
    @SerializedName("tags")
    @Expose
    private Tags tags;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("categories")
    @Expose
    private Categories categories;
    @SerializedName("assets")
    @Expose
    private Assets assets;
    @SerializedName("colorMuted")
    @Expose
    private String colorMuted;
    @SerializedName("width")
    @Expose
    private Integer width;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Boolean getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(Boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getGamePlays() {
        return gamePlays;
    }

    public void setGamePlays(Integer gamePlays) {
        this.gamePlays = gamePlays;
    }

    public Boolean getPrivateAllowed() {
        return privateAllowed;
    }

    public void setPrivateAllowed(Boolean privateAllowed) {
        this.privateAllowed = privateAllowed;
    }

    public String getColorVibrant() {
        return colorVibrant;
    }

    public void setColorVibrant(String colorVibrant) {
        this.colorVibrant = colorVibrant;
    }

    public GamePreviews getGamePreviews() {
        return gamePreviews;
    }

    public void setGamePreviews(GamePreviews gamePreviews) {
        this.gamePreviews = gamePreviews;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public Integer getNumberOfRatings() {
        return numberOfRatings;
    }

    public void setNumberOfRatings(Integer numberOfRatings) {
        this.numberOfRatings = numberOfRatings;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories;
    }

    public Assets getAssets() {
        return assets;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public String getColorMuted() {
        return colorMuted;
    }

    public void setColorMuted(String colorMuted) {
        this.colorMuted = colorMuted;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * Returns the live map, not a copy, so puts through the result change this Game.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value, as HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
