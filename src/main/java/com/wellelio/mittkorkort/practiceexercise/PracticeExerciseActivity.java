/*
 * Shows one practice item, passed as JSON in the "data" intent extra, through an
 * `ExerciseListView`. For the "drivingExercise" type, it loads saved sub-task states from the
 * server and sends each toggle right away. Other types are shown from the sub-items for their type
 * with no server calls while open. On back or up, a fully checked list triggers the exit sequence:
 * a driving exercise is first marked fulfilled, then the practice is fetched again before the
 * screen finishes. An incomplete list finishes at once. One loading dialog field is shared by all
 * of these calls.
 */
package com.wellelio.mittkorkort.practiceexercise;

import app.network.ApiClient;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IDrivingExerciseState;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import com.android.volley.VolleyError;

import app.util.DialogUtils;
import app.util.JsonUtils;

public class PracticeExerciseActivity extends AppCompatActivity {
    private static final String TAG = "PracticeExerciseActivity";
    private ExerciseListView exerciseListView;
    private IUserPractice userPractice;
    private Dialog loadingDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the UI thread in `onCreate`, so delayed dismissals run on that thread.
        handler = new Handler();

        setContentView(R.layout.activity_practice_exercise);

        String data = getIntent().getStringExtra("data");
        userPractice = JsonUtils.fromJson(data, IUserPractice.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Practice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        exerciseListView = findViewById(R.id.exerciseListView);
        // `userPractice` and its `type` must be non-null here; the same literal selects the
        // driving path in `submitAndExit`.
        if (userPractice.type.equals("drivingExercise")) {
            exerciseListView.setData(userPractice.data.exercise());
            // The listener is registered only for driving exercises, so toggles on other types
            // stay local.
            exerciseListView.setExerciseListViewListener(new ExerciseListView.ExerciseTaskListener() {
                @Override
                public void onTaskChanged(int subItemIndex, boolean completed) {
                    Log.e(TAG, "exerciseTaskChanged");
                    // Both callbacks are empty, because the row was already toggled locally and
                    // the result does not change the view.
                    ApiClient.getInstance().setDrivingSubtask(userPractice.data.exercise().id,
                                                                subItemIndex, completed, new ApiClient.ResponseCallback<IDrivingExerciseState>() {
                                @Override
                                public void onSuccess(IDrivingExerciseState response) {

                                }

                                @Override
                                public void onError(VolleyError error, String errorMessage) {

                                }
                            });
                }
            });

            showLoadingDialog();
            // The rows built at 365 must exist before `setStates` runs, because it writes into
            // rows 2 onward.
            ApiClient.getInstance().fetchDrivingExercise(userPractice.data.exercise().id, new ApiClient.ResponseCallback<IDrivingExerciseState>() {
                @Override
                public void onSuccess(IDrivingExerciseState response) {
                    exerciseListView.setStates(response);
                    hideLoadingDialog();
                }

                @Override
                public void onError(VolleyError error, String errorMessage) {
                    // On error the rows keep their unselected defaults.
                    hideLoadingDialog();
                }
            });

        }
        else {
            exerciseListView.setData(userPractice.data.getSubItems(userPractice.type));
        }
        doNothing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation runs the same exit sequence as back. The event is still passed on to
            // `super` afterwards.
            submitAndExit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "back pressed");
        // `super.onBackPressed` is not called; the screen closes only through `finish` in
        // `submitAndExit`, possibly after network calls.
        submitAndExit();
    }

    private void submitAndExit() {
        if (exerciseListView.areAllChecked()) {
            // Fetches the practice again, then finishes whether that request succeeds or fails.
            final Runnable exitRunnable = new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().fetchPractice(new ApiClient.ResponseCallback<IUserPractice>() {
                        @Override
                        public void onSuccess(IUserPractice response) {
                            hideLoadingDialog();
                            PracticeExerciseActivity.this.finish();
                        }

                        @Override
                        public void onError(VolleyError error, String errorMessage) {
                            hideLoadingDialog();
                            PracticeExerciseActivity.this.finish();
                        }
                    });
                }
            };

            showLoadingDialog();
            // For a driving exercise, the fetch runs only after fulfillment succeeds. If
            // fulfillment fails, the screen finishes without fetching.
            if (userPractice.type.equals("drivingExercise")) {
                ApiClient.getInstance().fulfillDrivingExercise(userPractice.data.exercise().id,
                        new ApiClient.ResponseCallback<IDrivingExerciseState>() {
                            @Override
                            public void onSuccess(IDrivingExerciseState response) {
                               exitRunnable.run();
                            }

                            @Override
                            public void onError(VolleyError error, String errorMessage) {
                                hideLoadingDialog();
                                PracticeExerciseActivity.this.finish();
                            }});
            } else {
                exitRunnable.run();
            }
        } else {
            // An incomplete list sends nothing and closes at once.
            PracticeExerciseActivity.this.finish();
        }
    }

    private void doNothing() {
    }

    private void showLoadingDialog() {
        // The null check keeps a second call from opening another dialog while one is showing; the
        // field is cleared when the dialog is dismissed.
        if (null == loadingDialog)
            loadingDialog = DialogUtils.showProgressDialog(this, "", getResources().getString(R.string.Please_wait___), false);
    }

    private void hideLoadingDialog() {
        // Dismissal waits 300 ms. The null check inside covers overlapping calls, since the first
        // dismissal clears the field.
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                }
            }, 300);
    }
}
