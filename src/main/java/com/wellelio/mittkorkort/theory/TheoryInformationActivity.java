/*
 * Shows an information screen whose toolbar back arrow closes it, and fills five text views from
 * HTML string resources.
 */
package com.wellelio.mittkorkort.theory;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellelio.mittkorkort.R;

import quiz.QuizConstants;

public class TheoryInformationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_theory_info);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // setSupportActionBar has just installed the toolbar, so the action bar is present for these
    // calls.
    getSupportActionBar().setTitle(R.string.Information);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    TextView messageTv = findViewById(R.id.textViewTheoryInformationMessage);
    TextView notLearnedTv = findViewById(R.id.textViewTheoryNotLearnedMessage);
    TextView learnedTv = findViewById(R.id.textViewTheoryLearnedMessage);
    TextView masteredTv = findViewById(R.id.textViewTheoryMasteredMessage);
    TextView messageTv2 = findViewById(R.id.textViewTheoryInformationMessage2);
    // Only the first message is a format string, filled with 1000, 70,
    // QuizConstants.QUESTION_LIMIT and 50 before its HTML is parsed.
    messageTv.setText(Html.fromHtml(String.format(getString(R.string.theoryInformationMessage),
      1000,
      70,
      QuizConstants.QUESTION_LIMIT,
      50)));
    notLearnedTv.setText(Html.fromHtml(getString(R.string.theoryInformationNotLearnedMessage)));
    learnedTv.setText(Html.fromHtml(getString(R.string.theoryInformationLearnedMessage)));
    masteredTv.setText(Html.fromHtml(getString(R.string.theoryInformationMasteredMessage)));
    messageTv2.setText(Html.fromHtml(getString(R.string.theoryInformationMessage2)));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow arrives as android.R.id.home and finishes this activity; every item still goes
    // on to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }
}
