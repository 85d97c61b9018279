/*
 * Maps Subsection, which has a single content field, to SQLite for Contentful Vault. It creates
 * one table per locale with one text column after the three fixed ones, and its setField accepts
 * only content.
 */
package com.wellelio.mittkorkort.database.contentful;

import android.database.Cursor;

import com.contentful.vault.FieldMeta;
import com.contentful.vault.ModelHelper;
import com.contentful.vault.SpaceHelper;

import java.util.ArrayList;
import java.util.List;

public final class Subsection$$ModelHelper extends ModelHelper<Subsection> {
  final List<FieldMeta> fields = new ArrayList<>();

  public Subsection$$ModelHelper() {
    fields.add(FieldMeta.builder().setId("content").setName("content").setSqliteType("TEXT").build());
  }

  @Override
  public List<String> getCreateStatements(SpaceHelper spaceHelper) {
    List<String> statements = new ArrayList<>();
    for (String locale : spaceHelper.getLocales()) {
      // remote_id, created_at and updated_at occupy indexes 0 to 2, so content is at index 3,
      // where fromCursor reads it.
      statements.add("CREATE TABLE `entry_c3vic2vjdglvbg$" + locale + "` (`remote_id` STRING NOT NULL UNIQUE, `created_at` STRING NOT NULL, `updated_at` STRING, `content` TEXT);");
    }
    return statements;
  }

  @Override
  public Subsection fromCursor(Cursor _cursor) {
    Subsection _model = new Subsection();
    setContentType(_model, "subsection");
    _model.content = _cursor.getString(3);
    return _model;
  }

  @Override
  public boolean setField(Subsection _model, String fieldName, Object _value) {
    // Any name other than content returns false, and a non-String value throws ClassCastException.
    if ("content".equals(fieldName)) {
      _model.content = (String) _value;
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
    return "entry_c3vic2vjdglvbg";
  }
}
