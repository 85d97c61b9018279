/*
 * Shows the academy page as either a purchase screen or a content area, chosen by the subscription
 * state the server reports, with the stored preference flag used when that request fails.
 * refreshData runs a fixed chain: it fetches the web theory user first, then the dashboard, and
 * only after a successful dashboard it fetches the survey. The theory statistics request starts
 * alongside the dashboard request. Results land in four fields that persist across refreshes, and
 * updateViews reads dashboard, survey and progress to show or hide each section. Every event from
 * the child views is forwarded to one AcademyPageListener and dropped while none is set.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.ApiClient;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.iab.PurchaseScreenView;
import com.wellelio.mittkorkort.net.models.DashboardResponse;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUserResponse;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

import com.android.volley.VolleyError;

import pages.BasePage;

import prefs.AppPreferences;

/**
 * Academy page with progress, factoid, theory, practice and study views.
 * A purchase screen is shown instead when there is no active subscription.
 */

public class AcademyPageView extends BasePage {
    /**
     * Log tag for the subscription messages written in refreshData.
     */
    public static final String TAG = AcademyPageView.class.getSimpleName();


    /**
     * refreshData turns the spinner on. It is turned off when the dashboard request fails or when
     * the survey request finishes, whichever way it ends.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private FactoidView factoidView;

    private AcademyProgressBarView progressBarView;

    private PurchaseScreenView purchaseScreenView;

    /**
     * Toggled together with purchaseScreenView in each subscription branch, so after any
     * subscription response exactly one of the two is visible.
     */
    private LinearLayout contentLayout;

    private AcademyTheoryView theoryView;

    private AcademyPracticeView practiceView;

    private AcademyStudyView studyView;
    /**
     * May be null. Every forwarding callback below checks it, so events that happen before
     * setAcademyPageListener is called are lost.
     */
    private AcademyPageListener listener;

    /**
     * Last successful dashboard. A failed fetch leaves it unchanged, so the sections keep showing
     * earlier data.
     */
    private DashboardResponse dashboard;
    /**
     * Set to null when the survey request fails. updateViews shows the progress bar only while
     * this is non-null.
     */
    private ISurvey survey;
    /**
     * Only handed to onTheoryDetails and never read by updateViews. It stays null until the first
     * statistics request succeeds, and a failed request keeps the previous value.
     */
    private ITheoryStatisics theoryStatistics;
    /**
     * Feeds the study section. It is replaced only when a subscription response carries data, so
     * an error or an empty response keeps the earlier value.
     */
    private GetWebTheoryUserResponse.GetWebTheoryUserProgress progress;

    public AcademyPageView(Context context) {
        super(context);
        // All data fields are still null here, so the closing updateViews call in initViews hides
        // every section until a refresh arrives.
        initViews();
    }

    /**
     * Inflates the layout and sets the listeners of the child views
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.academy_page, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout = findViewById(R.id.academyContentLayout);
        purchaseScreenView = findViewById(R.id.purchaseScreenView);
        // Both areas stay hidden until the first subscription response, or its error, decides
        // which one to show.
        purchaseScreenView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshAcademy);
        progressBarView = findViewById(R.id.academyProgressView);
        factoidView = findViewById(R.id.factoidView);
        theoryView = findViewById(R.id.academyTheoryView);
        practiceView = findViewById(R.id.academyPracticeView);
        studyView = findViewById(R.id.academyStudyView);

        purchaseScreenView.setPurchaseScreenViewListener(new PurchaseScreenView.PurchaseScreenListener() {

            @Override
            public void onBuyClicked() {
                if (listener != null) {
                    listener.onPurchaseClick();
                }
            }

            @Override
            public void onTryMiniTestClicked() {
                if (listener != null) {
                    listener.onTryMiniTest();
                }
            }

        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        theoryView.setTheoryViewListener(new AcademyTheoryView.TheoryViewListener() {
            @Override
            public void onVideoRequested(theoryEvent theory) {
                if (listener != null) {
                    listener.onTheoryVideo(theory);
                }
            }

            @Override
            public void onViewDetails() {
                if (listener != null) {
                    // Passes the statistics as currently loaded, which can be null if the
                    // statistics request has not succeeded yet.
                    listener.onTheoryDetails(theoryStatistics);
                }
            }

            @Override
            public void onTheoryBuy(theoryEvent theory) {
                if (listener != null) {
                    listener.onTheoryBuy(theory);
                }
            }

            @Override
            public void onQuizRequested(theoryEvent theory) {
                if (listener != null) {
                    listener.onTheoryQuiz(theory);
                }
            }

            @Override
            public void onMiniTestRequested(theoryEvent theory) {
                if (listener != null) {
                    listener.onTheoryMiniTest(theory);
                }
            }


            @Override
            public void onExternalUrl(String url) {
                if (listener != null) {
                    listener.onTheoryExternalUrl(url);
                }
            }

            @Override
            public void onTestRequested(theoryEvent theory) {
                if (listener != null) {
                    listener.onTheoryTest(theory);
                }
            }
        });
        practiceView.setPracticeViewListener(new AcademyPracticeView.PracticeViewListener() {
            @Override
            public void onViewHistory() {
                if (listener != null) {
                    listener.onPracticeHistory();
                }
            }

            @Override
            public void onBuyPractice(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeBuy(practice);
                }
            }

            @Override
            public void onStartNewPractice(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeStartNew(practice);
                }
            }

            @Override
            public void onMdaTestLesson(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeMdaTestLesson(practice);
                }
            }

            @Override
            public void onLessonAvailable(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeLesson(practice);
                }
            }

            @Override
            public void onDrivingExercise(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeDrivingExercise(practice);
                }
            }

            @Override
            public void onMdaLesson(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeMdaLesson(practice);
                }
            }

            @Override
            public void onFinishScheduledLesson(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeFinishScheduledLesson(practice);
                }
            }

            @Override
            public void onMdaIntroCourse(IUserPractice practice) {
                if (listener != null) {
                    listener.onPracticeMdaIntroCourse(practice);
                }
            }
        });
        studyView.setAcademyStudyViewListener(new AcademyStudyView.StudyViewListener() {
            @Override
            public void onTokenReceived(String token) {
                if (listener != null) {
                    listener.onStudyOpen(token);
                }
            }
        });
        // With no data loaded yet, this hides the progress, factoid, theory, practice and study
        // sections.
        updateViews();
    }

    /**
     * Update views with current data
     */
    private void updateViews() {
        if (dashboard != null) {
            // The progress bar needs the survey and both progress parts of the dashboard. If any
            // one of them is missing, the bar is hidden.
            if (survey == null || dashboard.theoryProgress == null || dashboard.practiceProgress == null) {
                progressBarView.setVisibility(View.GONE);
            } else {
                progressBarView.setData(dashboard);
                progressBarView.setVisibility(View.VISIBLE);
            }
            if (dashboard.Factoid != null) {
                factoidView.setVisibility(View.VISIBLE);
                factoidView.setData(dashboard.Factoid);
            } else {
                factoidView.setVisibility(View.GONE);
            }
            if (dashboard.theory != null) {
                theoryView.setTheory(dashboard.theory, dashboard.theoryProgress);
                theoryView.setVisibility(View.VISIBLE);
            } else {
                // With no theory in the dashboard, the theory view is asked to load its own data,
                // and its visibility is not changed here.
                theoryView.loadTheory();
            }
            if (dashboard.practice != null) {
                practiceView.setPractice(dashboard.practice, dashboard.practiceProgress);
                practiceView.setVisibility(View.VISIBLE);
            } else {
                practiceView.setVisibility(View.GONE);
            }

        } else {
            // No dashboard has ever loaded, so all four dashboard-driven sections are hidden.
            progressBarView.setVisibility(View.GONE);
            factoidView.setVisibility(View.GONE);
            theoryView.setVisibility(View.GONE);
            practiceView.setVisibility(View.GONE);
        }
        // The study section depends only on the subscription response, never on the dashboard.
        if (progress != null) {
            studyView.setVisibility(View.VISIBLE);
            studyView.setData(progress);
        } else {
            studyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Resuming does the same as showing the page: it reloads the data and restarts the
        // purchase video.
        onPageShown();
    }

    @Override
    public void onPageShown() {
        refreshData();
        // Permission to play is granted before startVideo. onPageHidden withdraws it.
        purchaseScreenView.setAllowPlayingVideo(true);
        purchaseScreenView.startVideo();
    }

    /**
     * Loads the subscription state, then the dashboard, survey and theory statistics
     */
    public void refreshData() {

        // Wrapped in a Runnable so that both subscription callbacks can start the dashboard load
        // only after the visibility decision has been made.
        final Runnable loadDashboard = new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().fetchDashboard(new ApiClient.ResponseCallback<DashboardResponse>() {
                    @Override
                    public void onSuccess(DashboardResponse response) {
                        dashboard = response;
                        // The survey is requested only after a dashboard arrives. Both survey
                        // outcomes stop the spinner, so for a successful dashboard the spinner
                        // ends only when the survey request ends.
                        ApiClient.getInstance().fetchSurvey(new ApiClient.ResponseCallback<ISurvey>() {
                            @Override
                            public void onError(VolleyError error, String message) {
                                survey = null;
                                swipeRefreshLayout.setRefreshing(false);
                                updateViews();
                            }

                            @Override
                            public void onSuccess(ISurvey response) {
                                survey = response;
                                swipeRefreshLayout.setRefreshing(false);
                                updateViews();
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        // The dashboard field keeps its previous value and no survey is requested,
                        // so updateViews redraws from older data.
                        swipeRefreshLayout.setRefreshing(false);
                        updateViews();
                    }
                });
                // Issued right after the dashboard request without waiting for it. The result is
                // only stored and no redraw follows, and a failure leaves the previous statistics
                // in place.
                ApiClient.getInstance().fetchTheoryStatistics(new ApiClient.ResponseCallback<ITheoryStatisics>() {
                    @Override
                    public void onSuccess(ITheoryStatisics response) {
                        theoryStatistics = response;
                    }

                    @Override
                    public void onError(VolleyError error, String message) {

                    }


                });
            }
        };
        // The spinner is shown even when the refresh comes from onPageShown and not from a pull
        // gesture.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().fetchWebTheoryUser(new ApiClient.ResponseCallback<GetWebTheoryUserResponse>() {
            @Override
            public void onSuccess(GetWebTheoryUserResponse response) {
                Log.e(TAG, "getSubscriptionData responseOk active subscription:" + response.isSubscriptionActive());
                // The server flag decides which of the purchase screen and the content area is
                // visible.
                if (response.isSubscriptionActive()) {
                    purchaseScreenView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    purchaseScreenView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                GetWebTheoryUserResponse.GetWebTheoryUser data = response.data;
                if (data != null) {
                    progress = data.progressSummary;
                }
                loadDashboard.run();
            }

            @Override
            public void onError(VolleyError error, String message) {
                Log.e(TAG, "getSubscriptionData responseFail");
                // Without a server answer, the locally stored subscription flag decides instead,
                // and progress keeps its previous value.
                if (AppPreferences.isSubscriptionActive()) {
                    purchaseScreenView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    purchaseScreenView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                loadDashboard.run();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so the page never consumes the back press.
        return false;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.Academy);
    }

    @Override
    public void onPageHidden() {
        // Only blocks further playback. Nothing here stops a video that is already playing.
        purchaseScreenView.setAllowPlayingVideo(false);
    }

    @Override
    public int getMenu() {
        return R.menu.academy_page;
    }

    @Override
    public void onRestoreState(Bundle args) {
        // Restoring does not read args. It reloads everything the same way showing the page does.
        onPageShown();
    }

    /**
     * Nothing is saved, because every field is rebuilt from the network on restore.
     */
    @Override
    public void onSaveState(Bundle state) {

    }

    public void setAcademyPageListener(AcademyPageListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the text straight to the purchase screen's buy button.
     */
    public void setPurchaseButtonPriceText(String purchaseButtonPriceText) {
        this.purchaseScreenView.setPurchaseButtonPrice(purchaseButtonPriceText);
    }

    /**
     * Receives the page's events, with one method for each child-view event. onTheoryDetails
     * receives the statistics field, and the others receive the object or value the child view
     * reported.
     */
    public interface AcademyPageListener {
        void onTheoryVideo(theoryEvent theory);

        void onTheoryDetails(ITheoryStatisics statistics);

        void onTheoryQuiz(theoryEvent theory);

        void onTheoryMiniTest(theoryEvent theory);


        void onTheoryTest(theoryEvent theory);

        void onTheoryBuy(theoryEvent theory);

        void onPracticeLesson(IUserPractice practice);

        void onPracticeDrivingExercise(IUserPractice practice);

        void onPracticeBuy(IUserPractice practice);

        void onPracticeStartNew(IUserPractice practice);

        void onPracticeMdaTestLesson(IUserPractice practice);

        void onPracticeMdaLesson(IUserPractice practice);

        void onPracticeFinishScheduledLesson(IUserPractice practice);

        void onPracticeMdaIntroCourse(IUserPractice practice);

        void onTheoryExternalUrl(String url);

        void onStudyOpen(String token);

        void onPurchaseClick();

        void onTryMiniTest();

        void onPracticeHistory();
    }
}
