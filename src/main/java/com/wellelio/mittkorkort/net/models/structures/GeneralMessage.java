/*
 * Message with a title and subitem lists plus inherited button lookups; subitems count as
 * available only when the list is non-null and non-empty.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.List;

public class GeneralMessage extends ButtonsResponse {
    public ITranslation title;
    public List<ITranslation> subitems;
    public List<ITranslation> subitemsLinks;

    public boolean areSubitemsAvailable() {
        return subitems != null && !subitems.isEmpty();
    }
}
