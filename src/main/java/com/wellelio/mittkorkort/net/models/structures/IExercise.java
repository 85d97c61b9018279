/*
 * Exercise with an id, an order index, a translated title and translated subitems.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.List;

public class IExercise {
    public String id;
    public Number orderIdx;
    public ITranslation title;
    public List<ITranslation> subItems;
}
