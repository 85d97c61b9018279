/*
 * A content entry carrying only a text body, stored in its own table per locale.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.ContentType;
import com.contentful.vault.Field;
import com.contentful.vault.Resource;

@ContentType("subsection")
public class Subsection extends Resource {
    @Field
    public String content;

}
