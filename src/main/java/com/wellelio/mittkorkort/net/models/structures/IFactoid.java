/*
 * A factoid made of an id plus its translated text.
 */
package com.wellelio.mittkorkort.net.models.structures;

public class IFactoid {
    public String id;
    public ITranslation data;
}
