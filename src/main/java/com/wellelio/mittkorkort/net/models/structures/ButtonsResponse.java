/*
 * Button labels keyed by name; ok and cancel look up those keys and return null when a key is
 * absent.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.HashMap;

public class ButtonsResponse {
    public HashMap<String, ITranslation> buttons;

    public ITranslation ok() {
        return buttons.get("ok");
    }

    public ITranslation cancel() {
        return buttons.get("cancel");
    }
}
