/*
 * A section entry with a title, text content and an ordered list of linked Subsection entries.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.ContentType;
import com.contentful.vault.Field;
import com.contentful.vault.Resource;

import java.util.List;

@ContentType("section")
public class Section extends Resource {
    @Field
    public String content;

    @Field
    public String title;

    @Field
    public List<Subsection> subsections;

}
