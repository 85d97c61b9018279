/*
 * Runs the two-page getting-started flow. It parses the "data" intent extra as JSON into an
 * IUserPractice, whose cities fill the pager. The title reads "n of 2" and is updated on every
 * page change. When the frequency is chosen, it starts CreatingPersonalPlanActivity with the city
 * id, the private-instructor flag, professionalInstructorLessons fixed to false and the frequency
 * days, then closes itself. Back and the toolbar up arrow both go one page back, or close the
 * screen from the first page.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.JsonUtils;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

public class GettingStartedActivity extends androidx.appcompat.app.AppCompatActivity {
    private PracticeStepsViewPager stepsPager;
    private TextView titleView;
    private IUserPractice userPractice;

    /**
     * Shared by the system back key and the toolbar home button, so both behave the same.
     */
    private void handleBack() {
        if (stepsPager.getCurrentItem() == 0) {
            finish();
        } else {
            stepsPager.previousPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getting_started);
        String dataJson = getIntent().getStringExtra("data");
        userPractice = JsonUtils.fromJson(dataJson, IUserPractice.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Academy);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        titleView = findViewById(R.id.textViewGettingStarted);
        stepsPager = findViewById(R.id.practiceStepsViewPager);
        stepsPager.setData(userPractice);
        stepsPager.setPracticeStepsViewPagerListener(new PracticeStepsViewPager.PracticeStepsListener() {
            @Override
            public void onFinished() {
                updateTitle();

                Intent intent = new Intent(GettingStartedActivity.this, CreatingPersonalPlanActivity.class);
                // Reached only after a frequency click, and the frequency page is shown only after
                // a city click, so both selections exist at this point.
                intent.putExtra("cityId", stepsPager.getSelectedCity().id());
                intent.putExtra("privateInstructorPractice", stepsPager.isPrivateInstructorPractice());
                intent.putExtra("professionalInstructorLessons", false);
                intent.putExtra("preDrivingCount", stepsPager.getDrivingFrequency().days);

                startActivity(intent);
                finish();
            }

            @Override
            public void onPreviousPage() {
                updateTitle();
            }

            @Override
            public void onNextPage() {
                updateTitle();
            }
        });

        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled here first; the super call still runs afterwards and its result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateTitle() {
        // Example: page index 1 gives "2" of "2". The total is fixed at 2 to match the pager's
        // page count.
        titleView.setText(String.format(getString(R.string.GETTING_STARTED_s_of_s), stepsPager.getCurrentItem() + 1 + "", 2 + ""));
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }
}
