/*
 * Record of one theory test run, with helpers marked @Exclude so Firebase does not map them as
 * properties. Static helpers convert between millisecond durations and the mm:ss text in timeUsed,
 * and between epoch milliseconds and the dd.MM.yyyy HH:mm text in date. setTestData stamps date
 * and time used. setQuestionsData rebuilds the per-question list and the three tallies. Practice
 * ids carry a "v2-" prefix that isPracticeIdValid checks.
 */
package com.wellelio.mittkorkort.net.models;

import android.text.format.DateFormat;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.wellelio.mittkorkort.practice.QuestionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Keys in stored data with no matching field are ignored when Firebase maps them into this class.
 */
@IgnoreExtraProperties
public class TheoryTestsData {
    public String id;
    public String date;             // dd.MM.yyyy HH:mm
    public String timeUsed;         // mm:ss
    public int correct;
    public int incorrect;
    public int unanswered;
    public boolean completed;       // user finished the test, yes/no
    public ArrayList<FBQuestionData> questions;

    @Exclude
    public static String getTimeString(long timeMs) {
        // minutes and seconds of a duration in milliseconds
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(timeMs);
        // Seconds left after whole minutes: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
        // so "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(timeMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMs)));

        return String.format("%02d", min) + ":" + String.format("%02d", sec);
    }

    @Exclude
    public static long getAnsweringTimeLong(String timeStr) {
        if (timeStr == null) {
            return 0;
        }

        long timeVal;
        // "02:05" gives 2 * 60 + 5 = 125 s, returned as 125000 ms. Text with no colon throws on
        // the index and non-digits throw NumberFormatException; both are caught and give 0. Parts
        // after the second are ignored.
        try {
            String[] timeSplit = timeStr.split(":");
            timeVal = Integer.valueOf(timeSplit[0]) * 60L;
            timeVal += Integer.valueOf(timeSplit[1]);
        } catch (Exception e) {
            return 0;
        }
        return timeVal * 1000;    // convert from second to milisecond
    }

    @Exclude
    public static String getDateString() {
        // Uses the current local time in the same pattern as the date field, so getDateLong can
        // parse it back.
        return DateFormat.format("dd.MM.yyyy HH:mm", Calendar.getInstance()).toString();
    }

    @Exclude
    public static String getDateString(long timeMillis) {
        // Formats an epoch millisecond value in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMillis));
        return DateFormat.format("dd.MM.yyyy HH:mm", calendar).toString();
    }

    @Exclude
    private static long getDateStringLong(String dateStr) {
        // Parses in the default time zone at minute precision, so a round trip through
        // getDateString drops the seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            return formatter.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Exclude
    public long getDateLong() {
        // Epoch milliseconds of the stored date, or 0 when the text does not match the pattern.
        return getDateStringLong(date);
    }

    /**
     * One entry per question, holding its id as text and whether it was answered, and answered
     * correctly.
     */
    @IgnoreExtraProperties
    public static class FBQuestionData {
        public String questionName;
        public boolean answered;
        public boolean correct;
    }

    /**
     * Sets the current date and the used time
     */
    @Exclude
    public void setTestData(long usedTime) {
        // Stamps the current time; id stays unchanged.
        date = getDateString();
        timeUsed = getTimeString(usedTime);     // ms to time
    }

    /**
     * Sets id, date and used time
     * @param id_
     * @param usedTime
     * @param timeStamp
     */
    @Exclude
    public void setTestData(String id_, long usedTime, long timeStamp) {
        // Unlike the one-argument form, the date comes from the given timestamp rather than the
        // current time.
        id = id_;
        date = getDateString(timeStamp);     // timestamp to date
        timeUsed = getTimeString(usedTime);     // ms to time
    }

    @Exclude
    public void setQuestionsData(ArrayList<QuestionData> questionDataList) {
        // The tallies restart at zero and the list is replaced, so a repeated call does not count
        // twice.
        correct = 0;
        incorrect = 0;
        unanswered = 0;

        questions = new ArrayList<>();
        for (int i = 0; i < questionDataList.size(); i++) {
            FBQuestionData fbQuestionData = new FBQuestionData();
            fbQuestionData.questionName = "" + questionDataList.get(i).mQuestionId;
            // A null answer counts the same as UNANSWERED, and any value other than CORRECT counts
            // as incorrect. For example, answers [CORRECT, null, other] give correct 1, unanswered
            // 1 and incorrect 1.
            if (questionDataList.get(i).mAnswer == null || questionDataList.get(i).mAnswer == QuestionData.QuestionEnum.UNANSWERED) {
                ++unanswered;
                fbQuestionData.answered = false;
                fbQuestionData.correct = false;
            } else if (questionDataList.get(i).mAnswer == QuestionData.QuestionEnum.CORRECT) {
                ++correct;
                fbQuestionData.answered = true;
                fbQuestionData.correct = true;
            } else {
                ++incorrect;
                fbQuestionData.answered = true;
                fbQuestionData.correct = false;
            }
            questions.add(fbQuestionData);
        }
    }

    /**
     * Creates unique ID of practice for firebase
     */
    public static String generatePracticeId() {
        // A random UUID with the "v2-" prefix that isPracticeIdValid looks for.
        return "v2-" + UUID.randomUUID().toString();
    }

    public static boolean isPracticeIdValid(String id) {
        // A null id, or any id without the prefix, is invalid.
        return id != null && id.startsWith("v2-");
    }
}
