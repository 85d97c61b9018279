/*
 * Driving exercise state read from an untyped map. It offers casting accessors for the ids and the
 * fulfilled flag, raw extra data, and a list of subitem states.
 */
package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class IDrivingExerciseState extends HashMap<String, Object> {
    public String userId() {
        return (String) get("userId");
    }

    public String exerciseId() {
        return (String) get("exerciseId");
    }

    public ArrayList<Boolean> subItemsState() {
        if (containsKey("subItemsState")) {
            final Type type = new TypeToken<ArrayList<Boolean>>(){}.getType();
            // The value is re-serialized and parsed with a TypeToken to get a Boolean list; the
            // method returns null when the key is missing.
            String jsonText = JsonUtils.toJson(get("subItemsState"));
            return JsonUtils.fromJsonType(jsonText, type);
        }
        return null;
    }

    public Object extraData() {
        return get("extraData");
    }

    public Boolean fulfilled() {
        return (Boolean) get("fulfilled");
    }
}
