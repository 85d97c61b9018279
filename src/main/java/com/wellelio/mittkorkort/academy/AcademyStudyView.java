/*
 * Offers a continue button into web-based theory study and, when progress is given, shows
 * completed and total counts. A click requests a token from ApiClient and passes it to the
 * StudyViewListener. The button is disabled while the request runs, which blocks repeated taps. On
 * an error the loading state ends and the listener is not called.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.ApiClient;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUrlTokenResponse;
import com.wellelio.mittkorkort.net.models.GetWebTheoryUserResponse;

import com.android.volley.VolleyError;

public class AcademyStudyView extends LinearLayout
{
    public interface StudyViewListener {
        void onTokenReceived(String token);
    }
    
    protected TextView titleView;
    protected TextView messageView;
    protected Button actionButton;
    protected ProgressBar loadingView;

    /**
     * Set only through setData; null makes updateView hide the message.
     */
    private GetWebTheoryUserResponse.GetWebTheoryUserProgress progress;
    private StudyViewListener listener;

    public AcademyStudyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Each click starts a new token request. The button stays disabled until one of the callbacks
     * ends the loading state.
     */
    private void loadTheoryUrl() {
        showLoading();

        ApiClient.getInstance().fetchWebTheoryUrlToken(new ApiClient.ResponseCallback<GetWebTheoryUrlTokenResponse>() {
            @Override
            public void onSuccess(GetWebTheoryUrlTokenResponse response) {
                hideLoading();

                if (listener != null) {
                    // response.data is forwarded unchanged as the token.
                    listener.onTokenReceived(response.data);
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                hideLoading();
            }
        });
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.academy_study_view, this, true);

        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        titleView = findViewById(R.id.textViewTitle1);
        messageView = findViewById(R.id.textViewMessage);
        actionButton = findViewById(R.id.buttonAction1);
        loadingView = findViewById(R.id.progressBarAcademyLoading);

        titleView.setText(R.string.STUDY_title);
        // Together with the next two lines, the net result is a visible button labelled CONTINUE.
        actionButton.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.CONTINUE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTheoryUrl();
            }
        });

        hideLoading();
    }

    private void updateView() {
        titleView.setText(R.string.STUDY_title);
        actionButton.setVisibility(View.GONE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.CONTINUE);

        if (progress != null) {
            // Counts are turned into strings before formatting. Example: completed 3 of total 10
            // fills the two slots of STUDY_text with "3" and "10".
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(String.format(getResources().getString(R.string.STUDY_text), progress.getCompleted()+"", progress.getTotal()+""));
        } else {
            // INVISIBLE rather than GONE, so the message keeps its space in the layout.
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also re-enables the action button that showLoading disables, so the two must be called in
     * pairs around a request.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        actionButton.setEnabled(true);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        actionButton.setEnabled(false);
    }

    public void setData(GetWebTheoryUserResponse.GetWebTheoryUserProgress progress) {
        this.progress = progress;
        updateView();
    }

    public void setAcademyStudyViewListener(StudyViewListener listener) {
        this.listener = listener;
    }
}
