/*
 * Theory event read from an untyped map. Plain fields are cast directly, while content, the
 * default button and the action are converted from nested object maps and give null otherwise.
 */
package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.internal.LinkedTreeMap;

import app.util.JsonUtils;

import java.util.HashMap;

/**
 * Silences the warnings raised by casting nested values to LinkedTreeMap.
 */
@SuppressWarnings("unchecked")
public class theoryEvent extends HashMap<String, Object> {

    public String id() {
        return (String) get("id");
    }

    public String orderIdx() {
        return (String) get("orderIdx");
    }

    public ITranslation content() {
        if (get("content") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("content"), ITranslation.class);
        }
        return null;
    }

    public String contentMime() {
        return (String) get("contentMime");
    }

    public ITranslation defaultButton() {
        if (get("defaultButton") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("defaultButton"), ITranslation.class);
        }
        return null;
    }

    /**
     * The returned action can be followed further through its own postAction and resource
     * accessors.
     */
    public IAction action() {
        if (get("action") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("action"), IAction.class);
        }
        return null;
    }
}
