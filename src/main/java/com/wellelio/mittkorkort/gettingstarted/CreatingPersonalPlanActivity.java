/*
 * Waiting screen that sends the getting-started survey answers from its intent to the server and
 * then closes itself. The calls run as a chain: loadCompetitorsCount, then submitSurvey (which
 * retries as updateSurvey when the response has an error), then checkUserPractice, then
 * fetchUserPractice when a new practice was started. Every success path and every onError path in
 * the chain ends in exactly one showReadyAndFinish call. That call uses the Handler to switch to
 * the "ready" layout after 4 s and to finish 3 s later. updateUi draws whichever state planReady
 * holds.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.network.ApiClient;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.CityCompetitorsCountResponse;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import com.android.volley.VolleyError;

import prefs.AppPreferences;

public class CreatingPersonalPlanActivity extends androidx.appcompat.app.AppCompatActivity {
    private String cityId;
    private boolean privateInstructorPractice;
    private boolean professionalInstructorLessons;
    /**
     * The lower bound in days of the chosen frequency range, for example 4 for "4-10"; 0 when the
     * extra is absent.
     */
    private int preDrivingCount;

    private Handler handler;

    private TextView titleText;
    private TextView similarStudentsText;
    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * Loaded from AppPreferences on each updateUi call while the plan is still being created; a
     * negative value hides the similar-students text.
     */
    private int competitorsCount = 0;
    private boolean startedNewPractice = false;
    /**
     * Set only by showReadyAndFinish; it switches updateUi from the progress layout to the ready
     * layout.
     */
    private boolean planReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so the delayed runnables run on the UI thread. It must exist
        // before any network callback can reach showReadyAndFinish.
        handler = new Handler();
        setContentView(R.layout.activity_creating_personal_plan);
        cityId = getIntent().getStringExtra("cityId");
        privateInstructorPractice = getIntent().getBooleanExtra("privateInstructorPractice", false);
        professionalInstructorLessons = getIntent().getBooleanExtra("professionalInstructorLessons", false);
        preDrivingCount = getIntent().getIntExtra("preDrivingCount", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Academy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        similarStudentsText = findViewById(R.id.textViewSimilarStudentsNum);
        titleText = findViewById(R.id.textViewTitle1);
        progressBar = findViewById(R.id.progressBar1);
        imageView = findViewById(R.id.imageView1);

        // The first draw shows the count stored by an earlier run; it is refreshed once the
        // network call stores a new value.
        updateUi();
        loadCompetitorsCount();
    }

    private void updateUi() {
        if (planReady) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            similarStudentsText.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.Your_Practice_Plan_Is_Ready);
        } else {
            titleText.setText(R.string.Creating_Personal_Practice_Plan);
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            competitorsCount = AppPreferences.getCompetitorsCount();

            if (competitorsCount >= 0) {
                similarStudentsText.setVisibility(View.VISIBLE);
                // Example: a stored count of 12 fills the %s in the string resource with "12", and
                // Html.fromHtml renders any markup in that resource.
                similarStudentsText.setText(Html.fromHtml(String.format(getString(R.string.There_are_n_similar_students_in_your_area), competitorsCount + "")));
            } else {
                similarStudentsText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the plan is being created
    }

    /**
     * A response type of "startNewPractice" leads to one more fetch; any other type, or an error,
     * goes straight to the closing sequence.
     */
    private void checkUserPractice() {
        ApiClient.getInstance().fetchCurrentPractice(new ApiClient.ResponseCallback<IUserPractice>() {
            @Override
            public void onSuccess(IUserPractice response) {
                if (response.type.equals("startNewPractice")) {
                    startedNewPractice = true;
                } else {
                    startedNewPractice = false;
                }

                if (startedNewPractice) {
                    fetchUserPractice();
                } else {
                    showReadyAndFinish();
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                showReadyAndFinish();
            }
        });
    }

    /**
     * Both branches continue to submitSurvey, so a failed count request never stops the survey
     * from being sent; only success stores the count and redraws.
     */
    private void loadCompetitorsCount() {
        ApiClient.getInstance().fetchCityCompetitors(cityId, new ApiClient.ResponseCallback<CityCompetitorsCountResponse>() {
            @Override
            public void onSuccess(CityCompetitorsCountResponse response) {
                AppPreferences.setCompetitorsCount(response.competitorsCount);
                updateUi();
                submitSurvey();
            }

            @Override
            public void onError(VolleyError error, String msg) {
                submitSurvey();
            }
        });
    }

    /**
     * The fetched practice is not read; this call only has to complete, on either path, before the
     * screen closes.
     */
    private void fetchUserPractice() {
        ApiClient.getInstance().fetchPractice(new ApiClient.ResponseCallback<IUserPractice>() {
            @Override
            public void onError(VolleyError error, String msg) {
                showReadyAndFinish();
            }

            @Override
            public void onSuccess(IUserPractice response) {
                showReadyAndFinish();
            }
        });
    }

    /**
     * A response with error set is sent again as updateSurvey with the same four values. A network
     * error from either request skips the practice check.
     */
    private void submitSurvey() {
        ApiClient.getInstance().postSurvey(cityId, privateInstructorPractice, professionalInstructorLessons, preDrivingCount, new ApiClient.ResponseCallback<ISurvey>() {
            @Override
            public void onSuccess(ISurvey response) {
                if (response.error == null) {
                    checkUserPractice();
                } else {
                    ApiClient.getInstance().updateSurvey(cityId, privateInstructorPractice, professionalInstructorLessons, preDrivingCount, new ApiClient.ResponseCallback<ISurvey>() {
                        @Override
                        public void onError(VolleyError error, String msg) {
                            showReadyAndFinish();
                        }

                        @Override
                        public void onSuccess(ISurvey response) {
                            checkUserPractice();
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                showReadyAndFinish();
            }
        });
    }

    /**
     * Example: called at t=0, the ready layout appears at 4 s and the activity finishes at 7 s.
     * Back presses are ignored throughout.
     */
    private void showReadyAndFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                planReady = true;
                updateUi();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }
        }, 4000);
    }
}
