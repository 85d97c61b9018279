/*
 * Shows the questions of one stored practice test as a grid, under a header with a pass or fail
 * message, a graph and filter buttons. onCreate loads the questions for the result index from the
 * intent, hands them to the header and shows all of them. Choosing a filter in the header calls
 * applyFilter, which rebuilds filteredQuestions from questions and notifies the adapter. The
 * adapter reads only filteredQuestions, while numbers and launch indexes come from each question's
 * place in the full list. Both lists must therefore exist before the grid draws.
 */
package com.wellelio.mittkorkort.practiceresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practice.PracticeTestActivity;
import com.wellelio.mittkorkort.practice.QuestionData;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import views.QuestionResultView;
import data.StatisticsHelper;

public class PracticeResultActivity extends AppCompatActivity {

    private GridViewWithHeaderAndFooter gridView;
    private ResultsAdapter resultsAdapter;
    private ResultsHeaderView headerView;

    /**
     * The full question list of the result, in its original order. It gives every question its
     * number.
     */
    private List<QuestionData> questions;
    /**
     * The subset now shown. applyFilter refills it in place, so the adapter keeps reading the same
     * list object.
     */
    private List<QuestionData> filteredQuestions;
    private int resultsIndex;

    private class ResultsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until onCreate has created the filtered list.
            if (filteredQuestions != null) return filteredQuestions.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return filteredQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionResultView questionResultView = (QuestionResultView) convertView;

            if (questionResultView == null) {
                // Grid cells are QuestionResultView instances, and a new one is made only when
                // none can be reused.
                questionResultView = new QuestionResultView(PracticeResultActivity.this);
            }

            QuestionData question = (QuestionData) getItem(position);
            // The number shown is the question's 1-based place in the full list, so filtering does
            // not renumber: the question at index 4 shows 5 under any filter. indexOf finds the
            // first element equal to it.
            int index = questions.indexOf(question) + 1;
            questionResultView.setQuestion(index, question);

            return questionResultView;
        }
    }

    private void applyFilter(ResultsHeaderView.FilterType type) {
        // Clearing first keeps repeated filter taps from adding the same questions twice.
        filteredQuestions.clear();

        switch (type){
            case ALL:
                filteredQuestions.addAll(questions);
                break;
            case CORRECT:
                for(int i=0; i<questions.size(); i++){
                    if(questions.get(i).isAnswerCorrect()) filteredQuestions.add(questions.get(i));
                }
                break;
            case INCORRECT:
                for(int i=0; i<questions.size(); i++){
                    if(!questions.get(i).isAnswerCorrect()) filteredQuestions.add(questions.get(i));
                }
                break;
        }

        resultsAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_result);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Test_Results);

        gridView = findViewById(R.id.gridViewResults);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionData question = filteredQuestions.get(position);
                // PracticeTestActivity expects the index in the full list, which differs from the
                // filtered position once a filter is active.
                int index = questions.indexOf(filteredQuestions.get(position));

                // Unanswered questions do not open the test screen.
                if(question.mAnswer != QuestionData.QuestionEnum.UNANSWERED){
                    Intent intent = new Intent(PracticeResultActivity.this, PracticeTestActivity.class);
                    intent.putExtra("showResultsIndexData", resultsIndex);
                    intent.putExtra("showQuestionIndex", index);
                    startActivity(intent);
                }
            }
        });

        headerView = new ResultsHeaderView(this);
        headerView.setPracticeResultHeaderListener(new ResultsHeaderView.FilterListener() {
            @Override
            public void onFilterSelected(ResultsHeaderView.FilterType type) {
                applyFilter(type);
            }
        });

        // A missing extra falls back to result 0.
        resultsIndex = getIntent().getIntExtra("resultsDataIndex", 0);
        questions = StatisticsHelper.getQuestionsForResult(resultsIndex);
        filteredQuestions = new ArrayList<QuestionData>();
        // The header counts correct and wrong answers, feeds its graph and resets its filter
        // highlight to all.
        headerView.setData(questions);
        resultsAdapter = new ResultsAdapter();
        // The header is added to the grid before the adapter is set.
        gridView.addHeaderView(headerView);
        gridView.setAdapter(resultsAdapter);

        // Fills the grid at first with all questions, matching the header's highlighted filter.
        applyFilter(ResultsHeaderView.FilterType.ALL);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen, and the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
