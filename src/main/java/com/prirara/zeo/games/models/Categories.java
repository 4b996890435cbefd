/*
 * Wraps a game's category names, which Gson reads from the en key into a string list. The list is
 * null when that key is absent, and extra entries arrive only through setAdditionalProperty.
 */
package com.prirara.zeo.games.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Categories {

    @SerializedName("en")
    @Expose
    private List<String> en = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public List<String> getEn() {
        return en;
    }

    public void setEn(List<String> en) {
        this.en = en;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
