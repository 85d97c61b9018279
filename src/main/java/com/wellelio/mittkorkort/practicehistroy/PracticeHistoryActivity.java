/*
 * Shows the history list under a toolbar with an up arrow. Tapping a row starts
 * PracticeResultActivity for the matching stored result, and the up arrow closes the screen.
 */
package com.wellelio.mittkorkort.practicehistroy;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practiceresults.PracticeResultActivity;

/**
 * Lists the stored practice test results, newest first; a tap opens that result.
 */
public class PracticeHistoryActivity extends AppCompatActivity {

    private PracticeHistoryListView historyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_history);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.Practice_Test_History);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list shows the newest result first, so a row's position is not its storage index.
        // reverseIndex maps the position back before the index goes into the intent under
        // resultsDataIndex.
        historyListView = findViewById(R.id.practiceHistoryListView);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PracticeHistoryActivity.this, PracticeResultActivity.class);
                intent.putExtra("resultsDataIndex", historyListView.reverseIndex(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
        // previous screen; super still gets every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
