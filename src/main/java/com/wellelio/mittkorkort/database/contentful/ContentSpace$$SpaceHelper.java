/*
 * Describes the content space to Contentful Vault: its id, database name and version, the asset
 * path to copy from, the two locales, and which class and model helper serve each content type
 * name. The constructor fills both maps in the same order as the models on ContentSpace's @Space,
 * and LinkedHashMap keeps that order.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.ModelHelper;
import com.contentful.vault.Resource;
import com.contentful.vault.SpaceHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContentSpace$$SpaceHelper extends SpaceHelper {
  final Map<Class<?>, ModelHelper<?>> models = new LinkedHashMap<>();

  final Map<String, Class<? extends Resource>> types = new LinkedHashMap<>();

  /**
   * Each model helper creates one table per entry in this list, so two locales give two tables per
   * type.
   */
  final List<String> locales = Arrays.asList("sv", "en");

  public ContentSpace$$SpaceHelper() {
    models.put(Question.class, new Question$$ModelHelper());
    types.put("question", Question.class);
    models.put(Section.class, new Section$$ModelHelper());
    types.put("section", Section.class);
    models.put(Subsection.class, new Subsection$$ModelHelper());
    types.put("subsection", Subsection.class);
    models.put(Chapter.class, new Chapter$$ModelHelper());
    types.put("chapter", Chapter.class);
  }

  @Override
  public String getSpaceId() {
    return "CONTENTFUL_SPACE_ID";
  }

  @Override
  public int getDatabaseVersion() {
    return 19;
  }

  @Override
  public String getCopyPath() {
    return "db.sql";
  }

  @Override
  public String getDatabaseName() {
    return "space_bgdxn3vvmw9hemji";
  }

  @Override
  public List<String> getLocales() {
    return locales;
  }

  @Override
  public Map<String, Class<? extends Resource>> getTypes() {
    return types;
  }

  @Override
  public Map<Class<?>, ModelHelper<?>> getModels() {
    return models;
  }
}
