/*
 * Data object held as an untyped map, with accessors that turn nested object entries into typed
 * models. Object entries go through JsonUtils.fromMap and give null when the key is missing or its
 * value is not a nested map. The cities list is instead re-serialized to JSON and parsed with a
 * TypeToken, so each element becomes an ICity.
 */
package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class IDataObject extends HashMap<String, Object> {

    public GeneralMessage generalMessage() {
        if (containsKey("generalMessage") && get("generalMessage") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("generalMessage"), GeneralMessage.class);
        }
        return null;
    }

    /**
     * The caller supplies the key, so this one method reads any buttons block stored under any
     * name; getSubItems below follows the same pattern.
     */
    public ButtonsResponse getButtons(String key) {
        if (containsKey(key) &&  get(key) instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get(key), ButtonsResponse.class);
        }
        return null;
    }

    public SubItemsResponse getSubItems(String key) {
        if (containsKey(key) &&  get(key) instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get(key), SubItemsResponse.class);
        }
        return null;
    }

    public ArrayList<ICity> cities() {
        // Unlike the other accessors, this checks only that the key is present, not the type of
        // its value.
        if (containsKey("cities")) {
            // The round trip through JSON text makes the list elements ICity maps instead of
            // leaving them as raw parsed maps.
            final Type type = new TypeToken<ArrayList<ICity>>(){}.getType();
            String jsonText = JsonUtils.toJson(get("cities"));
            return JsonUtils.fromJsonType(jsonText, type);
        }
        return null;
    }

    public IBooking booking() {
        if (containsKey("booking") && get("booking") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("booking"), IBooking.class);
        }
        return null;
    }

    public IExercise exercise() {
        if (containsKey("exercise") && get("exercise") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("exercise"), IExercise.class);
        }
        return null;
    }

    public String partnerId() {
        return (String) get("partnerId");
    }
}
