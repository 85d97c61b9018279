/*
 * Resource versions keyed by language code, with a "default" entry used when the requested
 * language is missing.
 */
package com.wellelio.mittkorkort.net.models.structures;

import app.util.DensityUtils;
import app.util.JsonUtils;

import java.util.HashMap;

public class IResource extends HashMap<String, IResource.ResourceData> {

    public class ResourceData {
        public String type;
        public String mime;
        public String content;

        public ResourceContentQuestions getQuizQuestionIds() {
            // content holds JSON text, which is parsed here into a type and an array of question
            // ids.
            return JsonUtils.fromJson(content, ResourceContentQuestions.class);
        }
    }

    public class ResourceContentQuestions {
        public String type;
        public int[] question_ids;
    }

    public ResourceData getResourceData(String languageCode) {
        // If "en" is present, that entry is returned; otherwise the "default" entry is returned,
        // or null when that is absent too.
        if (containsKey(languageCode)) {
            return get(languageCode);
        }
        return get("default");
    }

    public ResourceData getResourceData() {
        // Picks the entry for the device language reported by DensityUtils.
        String deviceLanguage = DensityUtils.getLanguageCode();
        return getResourceData(deviceLanguage);
    }
}
