/*
 * Draws two progress bars and a caption from a DashboardResponse. One bar shows overall finished
 * work and the other on-track finished work, each made of equal practice and theory halves.
 * setData stores the response and redraws; with null data the bars and caption are left as they
 * are. The caption shows a competitors count cached in AppPreferences rather than read directly
 * from the dashboard.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.DashboardResponse;

import prefs.AppPreferences;

public class AcademyProgressBarView extends LinearLayout
{
    private TextView similarNumView;
    private ProgressBar overallProgressBar;
    private ProgressBar onTrackProgressBar;
    private DashboardResponse dashboard;

    public AcademyProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.academy_progress_bar_view, this, true);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleTextView = findViewById(R.id.textViewTitle);
        titleTextView.setText(Html.fromHtml(getResources().getString(R.string.My_overall_progress)));
        overallProgressBar = findViewById(R.id.progressBar1);
        onTrackProgressBar = findViewById(R.id.progressBar2);
        similarNumView = findViewById(R.id.textViewSimilarNum);
    }

    private void updateProgress() {
        if (dashboard != null)
        {
            // Practice and theory each contribute up to 1000 of the 2000 maximum; an empty one
            // contributes nothing
            int progress = (int) (dashboard.practiceProgress.finished.intValue() * 1000.0f / Math.max(1, dashboard.practiceProgress.total.intValue()) + dashboard.theoryProgress.finished.intValue() * 1000.0f / Math.max(1, dashboard.theoryProgress.total.intValue()));
            int onTrackProgress = (int) (dashboard.practiceProgress.onTrackFinished.intValue() * 1000.0f / Math.max(1, dashboard.practiceProgress.total.intValue()) + dashboard.theoryProgress.onTrackFinished.intValue() * 1000.0f / Math.max(1, dashboard.theoryProgress.total.intValue()));

            overallProgressBar.setMax(2000);
            onTrackProgressBar.setMax(2000);
            overallProgressBar.setProgress(progress);
            onTrackProgressBar.setProgress(onTrackProgress);

            // The count is written only while the stored value is zero or below. Once a positive
            // count is stored, later dashboards no longer change it.
            if (AppPreferences.getCompetitorsCount() <= 0)
            {
                if (dashboard.competitorsCount != null)
                {
                    AppPreferences.setCompetitorsCount(dashboard.competitorsCount.intValue());
                }
            }
            // Formats the stored preference value, not this dashboard's competitorsCount, so the
            // two can differ.
            similarNumView.setText(String.format(getResources().getString(R.string.Average_progress_of_s_similar_students), AppPreferences.getCompetitorsCount() + ""));
        }
    }

    public void setData(DashboardResponse dashboard) {
        this.dashboard = dashboard;
        updateProgress();
    }
}
