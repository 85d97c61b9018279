/*
 * Holds the Chapter field-name constants, the same strings setField matches.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.BaseFields;

public final class Chapter$Fields extends BaseFields {
  public static final String TITLE = "title";

  public static final String SECTIONS = "sections";
}
