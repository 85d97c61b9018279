/*
 * Texts keyed by language code; getText returns the device language text, otherwise the "default"
 * entry, or null when both are missing.
 */
package com.wellelio.mittkorkort.net.models.structures;

import app.util.DensityUtils;

import java.util.HashMap;

public class ITranslation extends HashMap<String, String> {

    public String getText() {
        String deviceLanguage = DensityUtils.getLanguageCode();
        if (containsKey(deviceLanguage)) {
            return get(deviceLanguage);
        } else {
            return get("default");
        }
    }
}
