/*
 * Theory statistics for a user: question counts for mastered, learned and total, average and
 * highest score, and exams completed.
 */
package com.wellelio.mittkorkort.net.models.structures;

public class ITheoryStatisics {
    public String userId;
    public QData questions;
    public SData score;
    public Integer examsCompleted;

    public class QData {
        public Integer mastered;
        public Integer learned;
        public Integer total;
    }

    public class SData {
        public Integer average;
        public Integer highest;
    }
}
