/*
 * A chapter entry with a title and an ordered list of linked Section entries.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.ContentType;
import com.contentful.vault.Field;
import com.contentful.vault.Resource;

import java.util.List;

@ContentType("chapter")
public class Chapter extends Resource {
    @Field
    public List<Section> sections;

    @Field
    public String title;

}
