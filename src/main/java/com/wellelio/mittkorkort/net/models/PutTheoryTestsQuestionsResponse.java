/*
 * Object reply typed as a map from string keys to question data maps.
 */
package com.wellelio.mittkorkort.net.models;

import com.wellelio.mittkorkort.net.models.structures.IQuestionData;

import java.util.HashMap;

public class PutTheoryTestsQuestionsResponse extends HashMap<String, IQuestionData> {
}
