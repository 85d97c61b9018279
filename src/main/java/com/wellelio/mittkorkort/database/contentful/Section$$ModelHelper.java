/*
 * Maps Section to SQLite for Contentful Vault. Three fields are listed, a table per locale holds
 * title and content, and fromCursor rebuilds those two by position. subsections is an array of
 * Subsection links with no column, so only setField fills it.
 */
package com.wellelio.mittkorkort.database.contentful;

import android.database.Cursor;

import com.contentful.vault.FieldMeta;
import com.contentful.vault.ModelHelper;
import com.contentful.vault.SpaceHelper;

import java.util.ArrayList;
import java.util.List;

public final class Section$$ModelHelper extends ModelHelper<Section> {
  final List<FieldMeta> fields = new ArrayList<>();

  public Section$$ModelHelper() {
    fields.add(FieldMeta.builder().setId("title").setName("title").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("content").setName("content").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("subsections").setName("subsections").setArrayType("com.wellelio.mittkorkort.database.contentful.Subsection").build());
  }

  @Override
  public List<String> getCreateStatements(SpaceHelper spaceHelper) {
    List<String> statements = new ArrayList<>();
    for (String locale : spaceHelper.getLocales()) {
      // The three fixed columns come first, so title lands at index 3 and content at index 4, the
      // indexes fromCursor reads.
      statements.add("CREATE TABLE `entry_c2vjdglvbg$" + locale + "` (`remote_id` STRING NOT NULL UNIQUE, `created_at` STRING NOT NULL, `updated_at` STRING, `title` TEXT, `content` TEXT);");
    }
    return statements;
  }

  @Override
  public Section fromCursor(Cursor _cursor) {
    Section _model = new Section();
    setContentType(_model, "section");
    _model.title = _cursor.getString(3);
    _model.content = _cursor.getString(4);
    return _model;
  }

  @Override
  public boolean setField(Section _model, String fieldName, Object _value) {
    // Unknown names return false. title and content must be Strings and subsections a List, or the
    // cast throws ClassCastException.
    if ("title".equals(fieldName)) {
      _model.title = (String) _value;
    } else if ("content".equals(fieldName)) {
      _model.content = (String) _value;
    } else if ("subsections".equals(fieldName)) {
      _model.subsections = (List<Subsection>) _value;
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
    return "entry_c2vjdglvbg";
  }
}
