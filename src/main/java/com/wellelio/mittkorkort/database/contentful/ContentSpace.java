/*
 * Declares the space for Contentful Vault; its values match those ContentSpace$$SpaceHelper
 * returns.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.Space;

@Space(value = "CONTENTFUL_SPACE_ID", locales = {"sv","en"}, dbVersion = 19, copyPath = "db.sql", models = {Question.class, Section.class, Subsection.class, Chapter.class})
public class ContentSpace {
}
