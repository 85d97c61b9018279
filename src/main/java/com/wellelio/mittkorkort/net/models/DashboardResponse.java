/*
 * Collects dashboard content in one reply: a competitor count, the current practice, practice and
 * theory progress, a theory event and a factoid, each null when unset.
 */
package com.wellelio.mittkorkort.net.models;

import com.wellelio.mittkorkort.net.models.structures.IFactoid;
import com.wellelio.mittkorkort.net.models.structures.IProgress;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

public class DashboardResponse {
    public Number competitorsCount;
    public IUserPractice practice;
    public IProgress practiceProgress;
    public IProgress theoryProgress;
    public theoryEvent theory;
    public IFactoid Factoid;
}
