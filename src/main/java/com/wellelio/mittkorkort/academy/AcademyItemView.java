/*
 * Base view for academy list items. It inflates a shared layout into itself, keeps references to
 * its text views, progress bars and two action buttons, and leaves filling them to subclasses.
 * bindProgress colours the title and progress bar red or dark green, depending on whether finished
 * work has reached the on-track target. setupProgressLayout calls it with no prefix or offset.
 * showLoading and hideLoading show or hide a spinner and disable or enable both action buttons
 * together, and the view starts in the not-loading state.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IProgress;

public abstract class AcademyItemView extends LinearLayout {

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView  messageView;
    protected TextView durationView;
    protected TextView subtitle1View;
    protected TextView viewDetailsView;
    protected ProgressBar progressBar;
     protected Button action1Button;
     protected Button action2Button;
     protected ProgressBar loadingProgressBar;

    public AcademyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Views are found inside the superclass-level constructor, so subclass constructor bodies
        // can use the protected fields at once.
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.academy_item_view, this, true);

        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        titleView = findViewById(R.id.textViewTitle1);
        subtitleView = findViewById(R.id.textViewTitle2);
        messageView = findViewById(R.id.textViewMessage);
        durationView = findViewById(R.id.textViewDuration);
        subtitle1View = findViewById(R.id.textViewSubtitle1);
        viewDetailsView = findViewById(R.id.textViewViewDetails);
        progressBar = findViewById(R.id.progressBarAcademyItem);

        action1Button = findViewById(R.id.buttonAction1);
        action2Button = findViewById(R.id.buttonAction2);
        loadingProgressBar = findViewById(R.id.progressBarAcademyLoading);


        // Leaves the spinner hidden and both buttons enabled until a caller invokes showLoading.
        hideLoading();
    }

    public void hideLoading()
    {
        loadingProgressBar.setVisibility(GONE);

        action1Button.setEnabled(true);
        action2Button.setEnabled(true);
    }

    /**
     * initialProgress is added to finished, total and the on-track target. For example, finished
     * 3, total 10 and initialProgress 2 show "5" and "12", with the bar at 5 of 12.
     */
    protected void bindProgress(String titlePrefix, IProgress progress, int initialProgress) {

        if (progress != null) {
            progressBar.setMax(progress.total + initialProgress);

            String text;
            int color;

            // Behind schedule: red, with the on-track target as secondary progress
            if (progress.finished < progress.onTrackFinished) {
                text = String.format(getResources().getString(R.string.theory_count_text_format_offtrack),
                        titlePrefix,
                        "" + (progress.finished + initialProgress),
                        "" + (progress.total + initialProgress)
                );
                color = ContextCompat.getColor(getContext(), R.color.colorTextRed);

                titleView.setTextColor(color);
                // Both branches keep subtitle1View INVISIBLE rather than GONE, so it still takes
                // its layout space.
                subtitle1View.setVisibility(INVISIBLE);
                progressBar.setProgress(progress.finished + initialProgress);
                // Example: finished 3, on-track 6 and initialProgress 2 give progress 5 and
                // secondary progress 8, which shows the gap to the target.
                progressBar.setSecondaryProgress(progress.onTrackFinished + initialProgress);

                progressBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                text = String.format(getResources().getString(R.string.theory_count_text_format_ontrack),
                        titlePrefix,
                        "" + (progress.finished + initialProgress),
                        "" + (progress.total + initialProgress)
                );
                color = ContextCompat.getColor(getContext(), R.color.colorTextDarkGreen);

                titleView.setTextColor(color);
                subtitle1View.setVisibility(INVISIBLE);
                progressBar.setProgress(progress.finished + initialProgress);
                // Clears any target drawn by an earlier behind-schedule bind, since the same view
                // may be bound again.
                progressBar.setSecondaryProgress(0);

                progressBar.setProgressTintList(ColorStateList.valueOf(color));
            }



            // The formatted result is parsed as HTML, so markup in the format strings is rendered
            // rather than shown as text.
            subtitleView.setText(Html.fromHtml(text));


            subtitleView.setVisibility(VISIBLE);
        } else {

            // Without progress data the subtitle line is removed, the title takes the on-track
            // colour, and the bar keeps whatever it showed before.
            int color = ContextCompat.getColor(getContext(), R.color.colorTextDarkGreen);
            titleView.setTextColor(color);
            subtitleView.setVisibility(GONE);
        }

    }

    public void showLoading()
    {
        loadingProgressBar.setVisibility(VISIBLE);
        action1Button.setEnabled(false);
        action2Button.setEnabled(false);
    }



    /**
     * Binds with an empty prefix and no offset, so the numbers shown are exactly finished and
     * total.
     */
    protected void setupProgressLayout(IProgress progress) {

        bindProgress("", progress, 0);
    }
}
