/*
 * City data held in an untyped map; the name is converted to a translation only when it is stored
 * as a nested object, and is null otherwise.
 */
package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.internal.LinkedTreeMap;

import app.util.JsonUtils;

import java.util.HashMap;

public class ICity extends HashMap<String, Object> {
    public String id() {
        return (String) get("id");
    }

    public ITranslation name() {
        if (get("name") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("name"), ITranslation.class);
        }
        return null;
    }

    public Number population() {
        return (Number) get("population");
    }

    /**
     * orderIdx is returned uncast, so its type is whatever the parsed data held.
     */
    public Object orderIdx() {
        return get("orderIdx");
    }
}
