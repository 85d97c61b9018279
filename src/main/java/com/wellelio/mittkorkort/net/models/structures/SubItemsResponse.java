/*
 * Title and subitem lists, accepting either spelling of the subitems key.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.List;

public class SubItemsResponse {
    public ITranslation title;
    public List<ITranslation> subItems;
    public List<ITranslation> subitems;     // alternative spelling of subItems
    public List<ITranslation> subitemsLinks;

    public List<ITranslation> getSubitems() {
        // subItems wins whenever it is non-null, even when it is empty.
        if (subItems != null) {
            return subItems;
        }
        return subitems;    // fall back to the alternative spelling
    }

    public boolean areAvailable() {
        // True if either spelling holds at least one item.
        if (subItems != null && !subItems.isEmpty()) {
            return true;
        }
        if (subitems != null && !subitems.isEmpty()) {
            return true;
        }
        return false;
    }
}
