/*
 * Theory progress payload holding per-question learned and mastered flags keyed by question id
 * text, a test index map, and tests keyed by id. questionsFillDataFromDatabase merges the local
 * progress store into the questions map. It creates the map if needed, and it keeps entries that
 * the store does not list with their old flags.
 */
package com.wellelio.mittkorkort.net.models;

import com.wellelio.mittkorkort.CustomApplication;

import java.util.HashMap;

import data.TheoryProgressStore;

public class TheorySyncResponse {
    public HashMap<String, FBAnswersData> questions;
    public HashMap<String, String> testsIndex;      // link between testId and Id
    public HashMap<String, TheoryTestsData> tests;

    public class FBAnswersData {
        public boolean learned;
        public boolean mastered;
    }

    /**
     * Go through the database and create the data for FB
     */
    public void questionsFillDataFromDatabase() {
        if (questions == null) {
            questions = new HashMap<>();
        }

        // learned questions first, then mastered ones are marked as both learned and mastered
        for (int qId : TheoryProgressStore.getInstance(CustomApplication.getAppContext()).getLearnedQuestions()) {
            FBAnswersData fbData;
            // Keys are the decimal question id, so 42 becomes "42"; an existing entry is reused
            // and updated in place.
            if (questions.containsKey("" + qId)) {
                fbData = questions.get("" + qId);
            } else {
                fbData = new FBAnswersData();
            }
            fbData.learned = true;
            // Clearing mastered means a question that was mastered before but is now only in the
            // learned list ends with mastered false.
            fbData.mastered = false;
            questions.put("" + qId, fbData);
        }
        // This loop must run after the learned loop: a question in both lists ends learned and
        // mastered only because this pass writes last.
        for (int qId : TheoryProgressStore.getInstance(CustomApplication.getAppContext()).getMasteredQuestions()) {
            FBAnswersData fbData;
            if (questions.containsKey("" + qId)) {
                fbData = questions.get("" + qId);
            } else {
                fbData = new FBAnswersData();
            }
            fbData.learned = true;
            fbData.mastered = true;
            questions.put("" + qId, fbData);
        }
    }
}
