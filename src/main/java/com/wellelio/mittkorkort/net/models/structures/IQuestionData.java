/*
 * Question data kept as an untyped string-keyed map with no accessors.
 */
package com.wellelio.mittkorkort.net.models.structures;

import java.util.HashMap;

public class IQuestionData extends HashMap<String, Object> {
}
