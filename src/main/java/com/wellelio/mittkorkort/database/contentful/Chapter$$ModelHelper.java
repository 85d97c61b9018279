/*
 * Maps Chapter to SQLite for Contentful Vault. It lists the two fields, builds one table per
 * locale, reads a Chapter back from a cursor row and sets fields by name. Only title has a column.
 * sections is an array of Section links with no column, so only setField fills it and fromCursor
 * leaves it null.
 */
package com.wellelio.mittkorkort.database.contentful;

import android.database.Cursor;

import com.contentful.vault.FieldMeta;
import com.contentful.vault.ModelHelper;
import com.contentful.vault.SpaceHelper;

import java.util.ArrayList;
import java.util.List;

public final class Chapter$$ModelHelper extends ModelHelper<Chapter> {
  final List<FieldMeta> fields = new ArrayList<>();

  public Chapter$$ModelHelper() {
    fields.add(FieldMeta.builder().setId("title").setName("title").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("sections").setName("sections").setArrayType("com.wellelio.mittkorkort.database.contentful.Section").build());
  }

  @Override
  public List<String> getCreateStatements(SpaceHelper spaceHelper) {
    List<String> statements = new ArrayList<>();
    for (String locale : spaceHelper.getLocales()) {
      // Each table name is getTableName() plus "$" and the locale, so the sv and en locales give
      // two tables. remote_id, created_at and updated_at take columns 0 to 2.
      statements.add("CREATE TABLE `entry_y2hhchrlcg$" + locale + "` (`remote_id` STRING NOT NULL UNIQUE, `created_at` STRING NOT NULL, `updated_at` STRING, `title` TEXT);");
    }
    return statements;
  }

  @Override
  public Chapter fromCursor(Cursor _cursor) {
    Chapter _model = new Chapter();
    setContentType(_model, "chapter");
    // Index 3 is title, the first column after the three fixed ones; reordering the CREATE columns
    // would shift it.
    _model.title = _cursor.getString(3);
    return _model;
  }

  @Override
  public boolean setField(Chapter _model, String fieldName, Object _value) {
    // Unknown names return false, and a non-String title throws ClassCastException.
    if ("title".equals(fieldName)) {
      _model.title = (String) _value;
    } else if ("sections".equals(fieldName)) {
      _model.sections = (List<Section>) _value;
    } else {
      return false;
    }
    return true;
  }

  @Override
  public List<FieldMeta> getFields() {
    return fields;
  }

  @Override
  public String getTableName() {
    return "entry_y2hhchrlcg";
  }
}
