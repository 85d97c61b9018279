/*
 * Header for the results grid, showing a pass or fail message, the answers graph and three filter
 * buttons. setData counts correct and wrong answers, hands them to the graph, picks the message by
 * the pass threshold and highlights the all filter. Tapping a filter moves the highlight and
 * reports the choice through FilterListener. If no listener is set, a tap only moves the
 * highlight.
 */
package com.wellelio.mittkorkort.practiceresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practice.QuestionData;

import java.util.List;

public class ResultsHeaderView extends LinearLayout {

    private TextView messageView1;
    private TextView messageView2;
    private ResultsGraphView graph;

    private TextView incorrectFilter;
    private TextView textViewResultsFilterCorrect;
    private TextView allFilter;

    private FilterListener filterListener;

    public ResultsHeaderView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.practice_results_header, this, true);
        // AbsListView layout parameters let this view be added as a full-width header row to the
        // list-based results grid.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView1 = findViewById(R.id.textViewResultsMessage1);
        messageView2 = findViewById(R.id.textViewResultsMessage2);
        graph = findViewById(R.id.resultsGraph);
        incorrectFilter = findViewById(R.id.textViewResultsFilterIncorrect);
        textViewResultsFilterCorrect = findViewById(R.id.textViewResultsFilterCorrect);
        allFilter = findViewById(R.id.textViewResultsFilterAll);

        // Each filter tap first moves the highlight, then notifies the listener if one is set.
        incorrectFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFilterSelection(FilterType.INCORRECT);
                if(filterListener!=null) filterListener.onFilterSelected(FilterType.INCORRECT);
            }
        });

        allFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFilterSelection(FilterType.ALL);
                if(filterListener!=null) filterListener.onFilterSelected(FilterType.ALL);
            }
        });

        textViewResultsFilterCorrect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFilterSelection(FilterType.CORRECT);
                if(filterListener!=null) filterListener.onFilterSelected(FilterType.CORRECT);
            }
        });
    }

    private void updateFilterSelection(FilterType filterType) {
        // All three backgrounds are cleared first, so the one set below is the only highlight.
        incorrectFilter.setBackground(null);
        textViewResultsFilterCorrect.setBackground(null);
        allFilter.setBackground(null);

        switch (filterType) {
            case INCORRECT:
                incorrectFilter.setBackgroundResource(R.drawable.round_bg_theory_results_filter);
                break;
            case ALL:
                allFilter.setBackgroundResource(R.drawable.round_bg_theory_results_filter);
                break;
            case CORRECT:
                textViewResultsFilterCorrect.setBackgroundResource(R.drawable.round_bg_theory_results_filter);
                break;
        }
    }

    public void setData(List<QuestionData> questions) {
        int wrong = 0;
        int correct = 0;

        for(int i=0; i<questions.size(); i++) {
                // Every question that is not correct counts as wrong, so wrong plus correct always
                // equals the question count.
                if(questions.get(i).isAnswerCorrect()) correct++;
                else wrong++;
        }

        graph.setResults(wrong, correct);

        // This uses the same pass fraction as the graph's pass line, so the message and the line
        // agree: with 10 questions, 8 correct are needed.
        if(correct < Math.ceil(questions.size() * 0.74285716f)) {
            // failed

            messageView1.setText(R.string.Sorry_you_did_not_pass);
            messageView1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAnswerWrong));

            // Example: 10 questions with 6 correct give ceil(7.4285716) - 6 = 2 more needed.
            int neededMore = ((int) Math.ceil(questions.size() * 0.74285716f)) - correct;

            messageView2.setVisibility(View.VISIBLE);
            messageView2.setText(String.format(getContext().getString(R.string.You_needed_n_more_correct_answers_to_pass), (neededMore)));

        } else {
            // pass

            messageView1.setText(R.string.Congratulations_You_Passed_);
            messageView1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAnswerCorrect));

            // GONE leaves no empty gap under the pass message.
            messageView2.setVisibility(View.GONE);
        }

        // Resets the highlight to all without calling the listener, so the caller must apply the
        // matching filter itself.
        updateFilterSelection(FilterType.ALL);
    }

    public void setPracticeResultHeaderListener(FilterListener listener) {
        // Replaces any earlier listener, since only one is kept.
        filterListener = listener;
    }


    public enum FilterType {
        INCORRECT, ALL, CORRECT
    }

    public interface FilterListener {
        void onFilterSelected(FilterType filterType);
    }
}
