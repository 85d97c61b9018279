/*
 * Shows the current practice step as a card built on AcademyItemView, with a title, an HTML
 * message, bound progress and up to two action buttons. Callers push data in with setPractice or
 * setDisplayOnlyData, and both store the practice and redraw through updateView. The primary
 * button either hands the practice to a PracticeViewListener method chosen by practice.type, or
 * asks the server to advance the step through loadPractice. The secondary button sends a skip
 * through the same method. loadPractice chains into loadPracticeAndProgress, which refetches
 * practice and progress and redraws, so the fields practice, progress and displayOnly are shared
 * by every click handler, network callback and redraw.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.network.ApiClient;
import app.util.HtmlUtils;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ButtonsResponse;
import com.wellelio.mittkorkort.net.models.structures.IPlaceholdersTranslation;
import com.wellelio.mittkorkort.net.models.structures.IProgress;
import com.wellelio.mittkorkort.net.models.structures.ITranslation;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import com.android.volley.VolleyError;

public class AcademyPracticeView extends AcademyItemView
{
    /**
     * Callbacks through which the card hands the current practice to its host. onViewHistory fires
     * from the details link and the rest from action1Button; onLessonAvailable serves a whole
     * group of lesson and message types, while the other methods each match one type.
     */
    public interface PracticeViewListener {
        void onViewHistory();
        void onStartNewPractice(IUserPractice practice);
        void onLessonAvailable(IUserPractice practice);
        void onMdaIntroCourse(IUserPractice practice);
        void onMdaTestLesson(IUserPractice practice);
        void onMdaLesson(IUserPractice practice);
        void onFinishScheduledLesson(IUserPractice practice);
        void onDrivingExercise(IUserPractice practice);
        void onBuyPractice(IUserPractice practice);
    }

    private IUserPractice practice;
    private IProgress progress;
    private PracticeViewListener listener;
    /**
     * When true, updateView ends by hiding everything except the title and message.
     * setDisplayOnlyData sets it and setPractice clears it, so the mode follows whichever of the
     * two was called last.
     */
    private boolean displayOnly = false;

    public AcademyPracticeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Puts the card in a neutral state before any practice exists: fixed title, empty subtitles,
     * no duration and both buttons hidden. The click handlers read the practice field when
     * clicked, not when wired, so they act on whatever practice the latest redraw used.
     */
    private void initViews() {
        titleView.setText(R.string.PRACTICE);
        subtitleView.setText("");
        subtitle1View.setText("");
        durationView.setVisibility(View.GONE);
        action1Button.setVisibility(View.GONE);
        action2Button.setVisibility(View.GONE);
        viewDetailsView.setText(R.string.View_History);
        viewDetailsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewHistory();
                }
            }
        });
        action1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The type string picks the action, and a type that matches no branch makes the
                // click do nothing. Each comparison is called on practice.type, so a practice with
                // a type must already be set when the button is clicked.
                if (practice.type.equals("startNewPractice"))
                {
                    if (listener != null)
                    {
                        listener.onStartNewPractice(practice);
                    }
                }
                else if (practice.type.equals("generalMessage") ||
                         practice.type.equals("introCourse") ||
                         practice.type.equals("partnerIntroCourse") ||
                            practice.type.equals("testLesson") ||
                           practice.type.equals("partnerTestLesson") ||
                            practice.type.equals("schoolLesson") ||
                            practice.type.equals("partnerLesson") ||
                            practice.type.equals("finished"))
                {
                    // For this group the listener is told only when data exists, has sub-items for
                    // this type, and those report themselves available. Otherwise the step is
                    // re-requested from the server, which then refetches and redraws. Example: a
                    // schoolLesson whose sub-items report not available calls loadPractice(null)
                    // instead of onLessonAvailable.
                    if (practice.data == null || practice.data.getSubItems(practice.type) == null || !practice.data.getSubItems(practice.type).areAvailable())
                    {
                        reloadPractice();
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.onLessonAvailable(practice);
                        }
                    }
                }
                else if (practice.type.equals("mdaIntroCourse"))
                {
                    if (listener != null)
                    {
                        listener.onMdaIntroCourse(practice);
                    }
                }
                else if (practice.type.equals("mdaTestLesson"))
                {
                    if (listener != null)
                    {
                        listener.onMdaTestLesson(practice);
                    }
                }
                else if (practice.type.equals("mdaLesson"))
                {
                    if (listener != null)
                    {
                        listener.onMdaLesson(practice);
                    }
                }
                else if (practice.type.equals("finishScheduledLesson"))
                {
                    if (listener != null)
                    {
                        listener.onFinishScheduledLesson(practice);
                    }
                }
                else if (practice.type.equals("drivingExercise"))
                {
                    if (listener != null)
                    {
                        listener.onDrivingExercise(practice);
                    }
                }
                else if (practice.type.equals("drivingExerciseInstruction"))
                {
                    // This type has no listener callback, so the click only advances the step on
                    // the server and redraws from the reply.
                    reloadPractice();
                }
                else if (practice.type.equals("partnerIntroCourse") || practice.type.equals("partnerTestLesson"))
                {
                    reloadPractice();
                }
                else if (practice.type.equals("buyPractice"))
                {
                    if (listener != null)
                    {
                        listener.onBuyPractice(practice);
                    }
                }
            }
        });
        // Every listed lesson or message type takes the same skip step, loadPractice(true). Other
        // types do nothing on this button.
        action2Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (practice.type.equals("generalMessage"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("introCourse"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("partnerIntroCourse"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("mdaIntroCourse"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("testLesson"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("partnerTestLesson"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("mdaTestLesson"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("schoolLesson"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("partnerLesson"))
                {
                    loadPractice(true);
                }
                else if (practice.type.equals("mdaLesson"))
                {
                    loadPractice(true);
                }
            }
        });
    }

    /**
     * Posts the step change, then refetches the current practice and progress on both success and
     * error. That way the card ends up showing server state even when the update call fails.
     * isSkipped is passed on as given, including the null from reloadPractice.
     */
    private void loadPractice(Boolean isSkipped) {
        // Shows the loading state for the update request. Both callbacks hide it again before
        // loadPracticeAndProgress shows it anew for the follow-up fetch.
        showLoading();

        ApiClient.getInstance().updatePractice(isSkipped, null, new ApiClient.ResponseCallback<IUserPractice>() {
            @Override
            public void onError(VolleyError error, String message) {
                hideLoading();
                loadPracticeAndProgress();
            }

            @Override
            public void onSuccess(IUserPractice practice) {
                // The returned practice is drawn at once, so the card changes before the second
                // round trip. loadPracticeAndProgress then overwrites both practice and progress
                // with freshly fetched values.
                AcademyPracticeView.this.practice = practice;

                hideLoading();

                updateView();

                loadPracticeAndProgress();
            }
        });
    }

    /**
     * Two chained requests: the current practice, then the progress, which is only requested after
     * the first succeeds. Any error ends the chain with a redraw from the fields as they stand. A
     * failed progress fetch therefore leaves the new practice shown next to the previous progress.
     */
    private void loadPracticeAndProgress() {
        showLoading();
        ApiClient.getInstance().fetchCurrentPractice(new ApiClient.ResponseCallback<IUserPractice>() {
            @Override
            public void onError(VolleyError error, String message) {
                hideLoading();
                updateView();
            }

            @Override
            public void onSuccess(IUserPractice practice) {
                AcademyPracticeView.this.practice = practice;
                ApiClient.getInstance().fetchPracticeProgress(new ApiClient.ResponseCallback<IProgress>() {
                    @Override
                    public void onError(VolleyError error, String message) {
                        hideLoading();
                        updateView();
                    }

                    @Override
                    public void onSuccess(IProgress progress) {
                        AcademyPracticeView.this.progress = progress;
                        hideLoading();
                        updateView();
                    }
                });
            }
        });
    }

    private void updateView() {
        bindProgress("", progress, 1);

        // Resets the title, the duration and both buttons, and shows the details link, on every
        // redraw. Labels and visibility left by an earlier practice type therefore never carry
        // over to the next one.
        titleView.setText(R.string.PRACTICE);
        durationView.setVisibility(View.GONE);
        action1Button.setVisibility(View.GONE);
        action2Button.setVisibility(View.GONE);
        viewDetailsView.setVisibility(View.VISIBLE);

        // Placeholders are substituted into the message only when the practice supplies them. The
        // result is rendered as HTML rather than plain text.
        String messageText = practice.content.message.getText();
        IPlaceholdersTranslation placeholders = practice.content.placeholders;
        if (placeholders != null)
        {
            messageText = placeholders.insertPlaceholders(messageText);
        }

        HtmlUtils.setHtmlText(messageView, messageText);

        // Server-supplied buttons are applied first: ok labels action1Button and cancel labels
        // action2Button. The type branches below only fill a button that is still not visible, so
        // a server label wins over the fixed fallback. Example: an introCourse with an ok but no
        // cancel shows the server text on action1Button and Skip on action2Button.
        ButtonsResponse buttons = practice.data.getButtons(practice.type);
        if (buttons != null && buttons.buttons != null) {
            ITranslation ok = buttons.ok();
            ITranslation cancel = buttons.cancel();

            if (ok != null) {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(ok.getText());
            } else {
                action1Button.setVisibility(View.GONE);
            }

            if (cancel != null) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(cancel.getText());
            } else {
                action2Button.setVisibility(View.GONE);
            }
        }

        if (practice.type.equals("startNewPractice"))
        {
            if (action1Button.getVisibility() != View.VISIBLE)
            {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.GET_STARTED);
            }
        }
        else if (practice.type.equals("generalMessage"))
        {
            if (action1Button.getVisibility() != View.VISIBLE) {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.Next);
            }
        }
        else if (practice.type.equals("introCourse") ||
                 practice.type.equals("partnerIntroCourse") ||
                    practice.type.equals("mdaIntroCourse") ||
                    practice.type.equals("testLesson") ||
                    practice.type.equals("partnerTestLesson") ||
                    practice.type.equals("mdaTestLesson") ||
                    practice.type.equals("schoolLesson") ||
                    practice.type.equals("partnerLesson") ||
                    practice.type.equals("mdaLesson"))
        {
            if (action1Button.getVisibility() != View.VISIBLE) {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.Next);
            }

            if (action2Button.getVisibility() != View.VISIBLE) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Skip);
            }
        }
        else if (practice.type.equals("finishScheduledLesson"))
        {
            if (action1Button.getVisibility() != View.VISIBLE)
            {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.VIEW_LESSON);
            }
        }
        else if (practice.type.equals("drivingExercise"))
        {
            if (action1Button.getVisibility() != View.VISIBLE)
            {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.START);
            }
        }
        else if (practice.type.equals("drivingExerciseInstruction"))
        {
            if (action1Button.getVisibility() != View.VISIBLE)
            {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.NEXT);
            }
        }
        else if (practice.type.equals("buyPractice"))
        {
            // buyPractice is the one type whose label is set unconditionally, so PURCHASE replaces
            // any server ok text.
            action1Button.setVisibility(View.VISIBLE);
            action1Button.setText(R.string.PURCHASE);
        }
        else if (practice.type.equals("finished"))
        {
            // finished adds no fallback button and only changes the title; a server ok button may
            // still be visible.
            titleView.setText(R.string.CONGRATULATIONS_);
        }

        // Display-only mode shows just the title and message
        if (displayOnly) {
            // This block runs after every type branch, so it overrides all visibility set above,
            // including the details link that the reset made visible.
            progressBar.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            action1Button.setVisibility(View.GONE);
            action2Button.setVisibility(View.GONE);
            viewDetailsView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            subtitle1View.setVisibility(View.GONE);
        }
    }

    /**
     * Full mode: clears displayOnly and replaces both practice and progress before redrawing, so
     * no network call is made here.
     */
    public void setPractice(IUserPractice practice, IProgress progress) {
        displayOnly = false;
        this.practice = practice;
        this.progress = progress;

        updateView();
    }

    /**
     * Only the practice and the mode change. progress keeps whatever was set before and is still
     * passed to bindProgress, even though the progress bar is then hidden.
     */
    public void setDisplayOnlyData(IUserPractice practice) {
        displayOnly = true;
        this.practice = practice;

        updateView();
    }

    private void reloadPractice() {
        // Passes null for isSkipped, unlike the skip button, which passes true.
        loadPractice(null);
    }

    /**
     * May be null; every call into the listener in this class checks for null first, so clicks
     * then only run the server-side steps.
     */
    public void setPracticeViewListener(PracticeViewListener listener) {
        this.listener = listener;
    }
}
