/*
 * Shows the question ids of one TheoryProgressStore progress group in a PracticeQuestionsListView.
 * For the learned and mastered groups, a tap opens the stored answer in PracticeTestActivity.
 * onCreate reads the group number from the intent and sets the matching title. It then fills the
 * list through showQuestionsByType with that group's colour, and only after that wires the click
 * listeners. The group number is the one piece of state shared between these steps.
 */
package com.wellelio.mittkorkort.practicehistroy;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practice.PracticeTestActivity;

import data.TheoryProgressStore;

/**
 * Lists the question ids of one progress group, picked by the "questionsType" extra: 0 not
 * learned, 1 learned, 2 mastered.
 */
public class PracticeQuestionsListActivity extends AppCompatActivity {

    private PracticeQuestionsListView questionsListView;
    private int questionsType;

    public PracticeQuestionsListActivity() {
        // The group stays 0 until onCreate replaces it with the intent extra.
        questionsType = 0;
    }

    private void showQuestionsByType() {
        // Each group passes its own colour, which the list uses for every row's marker. A group
        // number outside 0 to 2 matches no case, so the list keeps its initial empty contents.
        switch (questionsType) {
            case 0:
                questionsListView.setQuestions(TheoryProgressStore.getInstance(this).getNotLearnedQuestions(), ContextCompat.getColor(this, R.color.colorNotLearned));
                break;
            case 1:
                questionsListView.setQuestions(TheoryProgressStore.getInstance(this).getLearnedQuestions(), ContextCompat.getColor(this, R.color.colorLearned));
                break;
            case 2:
                questionsListView.setQuestions(TheoryProgressStore.getInstance(this).getMasteredQuestions(), ContextCompat.getColor(this, R.color.colorMastered));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_questions_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        // This title is kept only when the group number matches none of the cases below.
        getSupportActionBar().setTitle(R.string.Practice_Test_History);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra falls back to 0, the not-learned group.
        questionsType = getIntent().getIntExtra("questionsType", 0);

        switch (questionsType) {
            case 0:
                getSupportActionBar().setTitle(R.string.NotLearned);
                break;
            case 1:
                getSupportActionBar().setTitle(R.string.Learned);
                break;
            case 2:
                getSupportActionBar().setTitle(R.string.Mastered);
                break;
        }

        questionsListView = findViewById(R.id.practiceQuestionsListView);

        showQuestionsByType();

        // Not-learned questions get no listeners, so their rows react to neither taps nor long
        // presses.
        if(questionsType!=0) {
            questionsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    int questionId = (int) parent.getItemAtPosition(position);

                    // Returning true marks the long press as handled, so no regular click follows
                    // it.
                    return true;
                }
            });

            questionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list has a header row. getItemAtPosition maps the clicked position
                    // through the list's header-wrapping adapter, so the header is not counted
                    // when picking the id.
                    int questionId = (int)questionsListView.getItemAtPosition(position);

                    TheoryProgressStore.AnswerRecord answerRecord = TheoryProgressStore.getInstance(PracticeQuestionsListActivity.this).getAnswerRecord(questionId);
                    // A record with a negative results index or question index has no stored test
                    // answer to show, so the tap does nothing.
                    if(answerRecord.resultsIndex>-1 && answerRecord.questionIndex>-1) {
                        Intent intent = new Intent(PracticeQuestionsListActivity.this, PracticeTestActivity.class);
                        // PracticeTestActivity gets the stored result and the question's place in
                        // it under these two keys, the same keys PracticeResultActivity sends.
                        intent.putExtra("showResultsIndexData", answerRecord.resultsIndex);
                        intent.putExtra("showQuestionIndex", answerRecord.questionIndex);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
