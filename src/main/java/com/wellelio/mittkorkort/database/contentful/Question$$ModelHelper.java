/*
 * Maps Question to SQLite for Contentful Vault. Nine fields are listed, one table is created per
 * locale, rows are read back by column position, and setField assigns any of the nine by name.
 * Seven text fields get columns. media (an asset link) and theory (an entry link) have none, so
 * fromCursor leaves them null and only setField fills them.
 */
package com.wellelio.mittkorkort.database.contentful;

import android.database.Cursor;

import com.contentful.vault.Asset;
import com.contentful.vault.FieldMeta;
import com.contentful.vault.ModelHelper;
import com.contentful.vault.SpaceHelper;

import java.util.ArrayList;
import java.util.List;

public final class Question$$ModelHelper extends ModelHelper<Question> {
  final List<FieldMeta> fields = new ArrayList<>();

  public Question$$ModelHelper() {
    fields.add(FieldMeta.builder().setId("questionName").setName("questionName").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("questionText").setName("questionText").setSqliteType("TEXT").build());
    // media is third in this list, but the table has no media column, so the indexes in fromCursor
    // do not follow this list's order.
    fields.add(FieldMeta.builder().setId("media").setName("media").setLinkType("ASSET").build());
    fields.add(FieldMeta.builder().setId("correctAnswer").setName("correctAnswer").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("wrongAnswer1").setName("wrongAnswer1").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("wrongAnswer2").setName("wrongAnswer2").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("wrongAnswer3").setName("wrongAnswer3").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("reason").setName("reason").setSqliteType("TEXT").build());
    fields.add(FieldMeta.builder().setId("theory").setName("theory").setLinkType("ENTRY").build());
  }

  @Override
  public List<String> getCreateStatements(SpaceHelper spaceHelper) {
    List<String> statements = new ArrayList<>();
    for (String locale : spaceHelper.getLocales()) {
      // Columns 0 to 2 are the fixed remote_id, created_at and updated_at, and the seven text
      // fields follow in order from index 3.
      statements.add("CREATE TABLE `entry_cxvlc3rpb24$" + locale + "` (`remote_id` STRING NOT NULL UNIQUE, `created_at` STRING NOT NULL, `updated_at` STRING, `questionName` TEXT, `questionText` TEXT, `correctAnswer` TEXT, `wrongAnswer1` TEXT, `wrongAnswer2` TEXT, `wrongAnswer3` TEXT, `reason` TEXT);");
    }
    return statements;
  }

  @Override
  public Question fromCursor(Cursor _cursor) {
    Question _model = new Question();
    setContentType(_model, "question");
    // Indexes follow the CREATE statement: 3 is questionName and 9 is reason, the tenth column.
    // Inserting a column before reason would require moving every later index.
    _model.questionName = _cursor.getString(3);
    _model.questionText = _cursor.getString(4);
    _model.correctAnswer = _cursor.getString(5);
    _model.wrongAnswer1 = _cursor.getString(6);
    _model.wrongAnswer2 = _cursor.getString(7);
    _model.wrongAnswer3 = _cursor.getString(8);
    _model.reason = _cursor.getString(9);
    return _model;
  }

  @Override
  public boolean setField(Question _model, String fieldName, Object _value) {
    // Returns true when the name is one of the nine and false otherwise. The String fields throw
    // ClassCastException on a value of another type.
    if ("questionName".equals(fieldName)) {
      _model.questionName = (String) _value;
    } else if ("questionText".equals(fieldName)) {
      _model.questionText = (String) _value;
    } else if ("media".equals(fieldName)) {
      _model.media = (Asset) _value;
    } else if ("correctAnswer".equals(fieldName)) {
      _model.correctAnswer = (String) _value;
    } else if ("wrongAnswer1".equals(fieldName)) {
      _model.wrongAnswer1 = (String) _value;
    } else if ("wrongAnswer2".equals(fieldName)) {
      _model.wrongAnswer2 = (String) _value;
    } else if ("wrongAnswer3".equals(fieldName)) {
      _model.wrongAnswer3 = (String) _value;
    } else if ("reason".equals(fieldName)) {
      _model.reason = (String) _value;
    } else if ("theory".equals(fieldName)) {
      // theory is typed as Section, so the linked entry must be a Section or the cast fails.
      _model.theory = (Section) _value;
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
    return "entry_cxvlc3rpb24";
  }
}
