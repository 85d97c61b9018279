/*
 * Action read as an untyped JSON map. Accessors either cast the raw values or turn nested
 * LinkedTreeMap objects into typed maps through JsonUtils.fromMap.
 */
package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.internal.LinkedTreeMap;

import app.util.JsonUtils;

import java.util.HashMap;

public class IAction extends HashMap<String, Object> {

    public ITranslation button() {
        return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("button"), ITranslation.class);
    }

    public String type() {
        return (String) get("type");
    }

    public String duration() {
        Object dur = get("duration");
        if (dur == null) return null;
        if (dur instanceof String) return (String) dur;
        // Values that are not strings are read as Double and truncated: 30.0 gives "30" and 2.7
        // gives "2".
        return "" + ((Double) dur).intValue();
    }

    public IAction postAction() {
        // Returns null unless the stored value is a nested object map; the resource accessor below
        // works the same way.
        if (get("postAction") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("postAction"), IAction.class);
        }
        return null;
    }

    public IResource resource() {
        if (get("resource") instanceof LinkedTreeMap) {
            return JsonUtils.fromMap((LinkedTreeMap<String, Object>) get("resource"), IResource.class);
        }
        return null;
    }
}
