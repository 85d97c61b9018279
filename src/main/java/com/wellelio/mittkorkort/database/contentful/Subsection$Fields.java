/*
 * Holds the one Subsection field-name constant, content.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.BaseFields;

public final class Subsection$Fields extends BaseFields {
  public static final String CONTENT = "content";
}
