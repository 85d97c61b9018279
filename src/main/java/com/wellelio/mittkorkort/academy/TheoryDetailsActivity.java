/*
 * Screen of theory statistics, built from a JSON extra named "data" that is parsed once in
 * onCreate. onResume calls updateStatistics each time the screen returns to the foreground. That
 * fills the answers graph from the stored question lists and the score figures from
 * StatisticsHelper. Taps on the graph segments, the highest-score row and the tests-completed row
 * open the matching list, result or history screen. The toolbar's up arrow and the back key both
 * just finish the activity.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.practicehistroy.PracticeHistoryActivity;
import com.wellelio.mittkorkort.practicehistroy.PracticeQuestionsListActivity;
import com.wellelio.mittkorkort.practiceresults.PracticeResultActivity;
import com.wellelio.mittkorkort.theory.PracticeAnswersGraph;

import analytics.EventLogger;
import listeners.TheoryOverviewPageListener;
import data.StatisticsHelper;
import data.TheoryProgressStore;
import app.util.JsonUtils;

public class TheoryDetailsActivity extends AppCompatActivity {

    private PracticeAnswersGraph answersGraph;
    private TextView highestScoreView;
    private RelativeLayout highestScoreLayout;
    private TextView testsCompletedView;
    private RelativeLayout testsCompletedLayout;
    private TextView averageScoreView;

    private ITheoryStatisics statistics;


    private Handler handler;


    /**
     * Requires onCreate to have parsed statistics with a questions part, since those fields are
     * read first.
     */
    private void updateStatistics()
    {
        long total = statistics.questions.total;
        long learned = statistics.questions.learned;
        long mastered = statistics.questions.mastered;

        // Argument order is not learned, learned, mastered. The sizes are read from the progress
        // store on every refresh, so counts changed on other screens show on return.
        answersGraph.setCounts(
                TheoryProgressStore.getInstance(this).getNotLearnedQuestions().size(),
                TheoryProgressStore.getInstance(this).getLearnedQuestions().size(),
                TheoryProgressStore.getInstance(this).getMasteredQuestions().size()
        );

        StatisticsHelper.StatisticsData data = StatisticsHelper.getHighestScoreResult();
        if (data != null)
        {
            highestScoreView.setText("" + data.score);
        }
        else
        {
            // A dash is shown when no highest-score result exists.
            highestScoreView.setText("-");
        }

        int testsCompleted = StatisticsHelper.getTestsCompleted();
        testsCompletedView.setText("" + testsCompleted);


        // The ratio is scaled by 70 and truncated, so a ratio of 0.5 shows 35 and 0.99 shows 69.
        int averageScore = (int) (StatisticsHelper.getAverageScoreRatio() * 70);
        averageScoreView.setText("" + averageScore);
    }

    private void openResult(int index)
    {
        Intent intent = new Intent(this, PracticeResultActivity.class);
        // The result's index is passed under "resultsDataIndex" for the result screen to look up.
        intent.putExtra("resultsDataIndex", index);
        startActivity(intent);
    }

    private void openLearnedList()
    {
        EventLogger.logEvent("theory", "showListLearned");

        Intent intent = new Intent(this, PracticeQuestionsListActivity.class);
        // questionsType selects the list: 0 not learned, 1 learned, 2 mastered, as the three list
        // openers here pass it.
        intent.putExtra("questionsType", 1);
        startActivity(intent);
    }


    private void openMasteredList()
    {
        EventLogger.logEvent("theory", "showListMastered");

        Intent intent = new Intent(this, PracticeQuestionsListActivity.class);
        intent.putExtra("questionsType", 2);
        startActivity(intent);
    }


    private void openNotLearnedList()
    {
        EventLogger.logEvent("theory", "showListNotLearned");

        Intent intent = new Intent(this, PracticeQuestionsListActivity.class);
        intent.putExtra("questionsType", 0);
        startActivity(intent);
    }

    private void openHistory()
    {
        EventLogger.logEvent("theory", "showHistory");

        Intent intent  = new Intent(this, PracticeHistoryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        String json = getIntent().getStringExtra("data");
        // The statistics must be in place before onResume runs updateStatistics.
        statistics = JsonUtils.fromJson(json, ITheoryStatisics.class);

        setContentView(R.layout.activity_theory_details);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above installs the toolbar that these calls configure.
        getSupportActionBar().setTitle(R.string.Theory);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        answersGraph = findViewById(R.id.practiceAnswersGraph);
        highestScoreLayout = findViewById(R.id.layoutTheoryHighestScore);
        testsCompletedLayout = findViewById(R.id.layoutTheoryTestsCompleted);

        highestScoreView = findViewById(R.id.textViewTheoryHighestScore);
        testsCompletedView = findViewById(R.id.textViewTheoryTestsCompleted);
        averageScoreView = findViewById(R.id.textViewTheoryAverageScore);



        // Each graph segment opens the question list of the matching type.
        answersGraph.setTheoryOverviewPageListener(new TheoryOverviewPageListener() {
            @Override
            public void onMasteredSelected() {
                openMasteredList();
            }

            @Override
            public void onLearnedSelected() {
                openLearnedList();
            }

            @Override
            public void onNotLearnedSelected() {
                openNotLearnedList();
            }
        });

        highestScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is looked up again on tap, so the row opens whichever result is
                // highest now; if there is none, the tap does nothing.
                StatisticsHelper.StatisticsData data = StatisticsHelper.getHighestScoreResult();
                if (data != null) {
                    openResult(data.resultIndex);
                }
            }
        });

        testsCompletedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow finishes the activity, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            goBack();
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onResume() {
        super.onResume();
        updateStatistics();
    }

    private void goBack()
    {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through goBack, the same path as the up arrow.
        goBack();
    }
}
