package com.wellelio.mittkorkort.net.models.structures;

import com.google.gson.internal.LinkedTreeMap;

import app.util.JsonUtils;

import java.util.HashMap;

public class IPlaceholdersTranslation extends HashMap<String, Object> {

    /**
     * Strings are returned as is, numbers as Double text (3 gives "3.0"), anything else as a
     * translation; unknown keys, null values and translations without the language give null.
     */
    public String getPlaceholderText(String ph) {
        if (containsKey(ph)) {
            Object o = get(ph);
            if (o instanceof String) {
                return (String) o;
            } else if (o instanceof Double) {
                return "" + ((Double) o);
            } else if (o != null) {
                return JsonUtils.fromMap((LinkedTreeMap<String, Object>) o, ITranslation.class).getText();  // assume its ITranslation
            }
        }
        return null;
    }

    public String insertPlaceholders(String inputText) {
        String result = inputText;
        // Every {{key}} occurrence is replaced; map order is unspecified, so a value that itself
        // contains a marker may or may not be expanded.
        for (String phrase : keySet()) {
            String ph = "{{" + phrase + "}}";
            if (result.contains(ph)) {
                // A placeholder with no text for this language is left out.
                String text = getPlaceholderText(phrase);
                result = result.replace(ph, text != null ? text : "");
            }
        }
        return result;
    }
}
