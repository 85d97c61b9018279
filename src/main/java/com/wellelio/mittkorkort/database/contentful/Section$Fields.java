/*
 * Holds constants for the three Section field names that Section$$ModelHelper's setField accepts.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.BaseFields;

public final class Section$Fields extends BaseFields {
  public static final String TITLE = "title";

  public static final String CONTENT = "content";

  public static final String SUBSECTIONS = "subsections";
}
