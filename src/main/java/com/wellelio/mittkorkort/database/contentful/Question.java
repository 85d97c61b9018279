/*
 * A question entry: its name and text, one correct and three wrong answers, a reason text, a media
 * asset and a linked theory Section.
 */
package com.wellelio.mittkorkort.database.contentful;

import com.contentful.vault.Asset;
import com.contentful.vault.ContentType;
import com.contentful.vault.Field;
import com.contentful.vault.Resource;

@ContentType("question")
public class Question extends Resource {
    @Field
    public String correctAnswer;

    @Field
    public Asset media;

    @Field
    public String questionName;

    @Field
    public String questionText;

    @Field
    public String reason;

    @Field
    public Section theory;

    @Field
    public String wrongAnswer1;

    @Field
    public String wrongAnswer2;

    @Field
    public String wrongAnswer3;

    /**
     * Returns an empty string instead of null and trims surrounding whitespace; getQuestionText
     * does the same for questionText.
     */
    public String getQuestionReasonText() {
        return reason == null ? "" : reason.trim();
    }

    public String getQuestionText() {
        return questionText == null ? "" : questionText.trim();
    }
}
