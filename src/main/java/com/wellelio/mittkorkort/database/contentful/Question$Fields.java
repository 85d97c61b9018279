/*
 * Holds constants for the nine Question field names, each equal to an id in
 * Question$$ModelHelper's field list, including media and theory, which have no table column.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.BaseFields;

public final class Question$Fields extends BaseFields {
  public static final String QUESTION_NAME = "questionName";

  public static final String QUESTION_TEXT = "questionText";

  public static final String MEDIA = "media";

  public static final String CORRECT_ANSWER = "correctAnswer";

  public static final String WRONG_ANSWER1 = "wrongAnswer1";

  public static final String WRONG_ANSWER2 = "wrongAnswer2";

  public static final String WRONG_ANSWER3 = "wrongAnswer3";

  public static final String REASON = "reason";

  public static final String THEORY = "theory";
}
