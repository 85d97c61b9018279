/*
 * Holds one practice question's progress: a numeric id parsed from the question name, a shuffled
 * display order of the four answer slots, and the recorded answer. It is filled from one of two
 * remote progress records or from a content `Question`. Because `mQuestion` is transient,
 * `fillQuestionData` must be called after restoring an instance to look the question up again by
 * `mQuestionId`.
 */
package com.wellelio.mittkorkort.practice;

import com.wellelio.mittkorkort.database.contentful.Question;
import com.wellelio.mittkorkort.net.models.TheoryTestsData;

import java.util.ArrayList;
import java.util.Collections;

import quiz.QuizConstants;

import firebase.FirebaseQuestion;

import data.QuestionRepository;

public class QuestionData {
    public enum QuestionEnum {
        CORRECT, WRONG_1, WRONG_2, WRONG_3, UNANSWERED
    }

    public int mQuestionId;
    public ArrayList<QuestionEnum> mAnswersList;

    @SuppressWarnings("WeakerAccess")
    public QuestionEnum mAnswer;
    // set by app and not serialized
    public transient Question mQuestion;

    public void fillDataFromFirebaseQuestion(FirebaseQuestion firebaseQuestion) {
        // `Integer.valueOf` throws `NumberFormatException` when the name is not a plain number.
        mQuestionId = Integer.valueOf(firebaseQuestion.questionName);

        mAnswersList = new ArrayList<>();
        mAnswersList.add(QuestionEnum.CORRECT);
        mAnswersList.add(QuestionEnum.WRONG_1);
        mAnswersList.add(QuestionEnum.WRONG_2);
        mAnswersList.add(QuestionEnum.WRONG_3);

        // Each fill gives a new random order of the four slots; `UNANSWERED` is never part of the
        // list.
        Collections.shuffle(mAnswersList);

        // The record only tells whether the answer was right, so every wrong answer is stored as
        // `WRONG_1`. For an unanswered record, `mAnswer` keeps its prior value, which is null on a
        // new object.
        if (firebaseQuestion.answered) {
            if (firebaseQuestion.correct)
                mAnswer = QuestionEnum.CORRECT; else mAnswer = QuestionEnum.WRONG_1;
        }
    }

    public void fillDataFromServerQuestion(TheoryTestsData.FBQuestionData fbQuestionData) {
        mQuestionId = Integer.valueOf(fbQuestionData.questionName);

        mAnswersList = new ArrayList<QuestionEnum>();
        mAnswersList.add(QuestionEnum.CORRECT);
        mAnswersList.add(QuestionEnum.WRONG_1);
        mAnswersList.add(QuestionEnum.WRONG_2);
        mAnswersList.add(QuestionEnum.WRONG_3);

        Collections.shuffle(mAnswersList);

        if (fbQuestionData.answered) {
            if (fbQuestionData.correct) mAnswer = QuestionEnum.CORRECT;
            else mAnswer = QuestionEnum.WRONG_1;
        }
    }

    public String getQuestionImageUrl() {
        // Returns null until a question with media is attached; otherwise the base URL is joined
        // with the media's remote id.
        if (mQuestion == null || mQuestion.media == null)
            return null;
        else
            return QuizConstants.MEDIA_BASE_URL + mQuestion.media.remoteId();
    }

    public void setQuestion(Question question) {
        mQuestion = question;
        // The name is trimmed before parsing, so a value like " 12 " still gives 12.
        mQuestionId = Integer.valueOf(mQuestion.questionName.trim());

        mAnswersList = new ArrayList<>();
        mAnswersList.add(QuestionEnum.CORRECT);
        mAnswersList.add(QuestionEnum.WRONG_1);
        mAnswersList.add(QuestionEnum.WRONG_2);
        mAnswersList.add(QuestionEnum.WRONG_3);

        Collections.shuffle(mAnswersList);
    }

    public void fillQuestionData() {
        mQuestion = QuestionRepository.getInstance().getQuestion(mQuestionId);
    }

    public boolean isAnswerCorrect() {
        // A null `mAnswer` or any of the `WRONG_n` values gives false.
        return mAnswer == QuestionEnum.CORRECT;
    }

    public boolean isUnAnswered() {
        if (mAnswer == QuestionEnum.UNANSWERED)
            return true;
        else
            return false;
    }
}
