/*
 * Shows the current theory event as a card: HTML content, mastery progress, an optional duration
 * and up to two buttons. Data arrives either through setTheory or through loadTheory, which
 * fetches the event and then its progress. The primary button routes to a TheoryViewListener
 * method by the action's type, or by the event id when there is no action. The secondary button
 * only acts on externalUrl actions: it fulfils the event on the server and then reloads. The
 * fields event and progress are shared by the click handlers, network callbacks and updateView.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.network.ApiClient;
import app.util.HtmlUtils;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IAction;
import com.wellelio.mittkorkort.net.models.structures.IProgress;
import com.wellelio.mittkorkort.net.models.structures.IResource;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

import com.android.volley.VolleyError;

public class AcademyTheoryView extends AcademyItemView
{
    public interface TheoryViewListener
    {
        void onViewDetails();
        void onTestRequested(theoryEvent event);
        void onVideoRequested(theoryEvent event);
        void onQuizRequested(theoryEvent event);
        void onMiniTestRequested(theoryEvent event);
        void onTheoryBuy(theoryEvent event);
        void onExternalUrl(String url);
    }

    private IProgress progress;
    private theoryEvent event;
    private TheoryViewListener listener;

    public AcademyTheoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        titleView.setText(R.string.THEORY);
        viewDetailsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onViewDetails();
                }
            }
        });
        action1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Clicks before any event has been set are ignored.
                if (event == null) {
                    return;
                }

                IAction action = event.action();

                if (action != null)
                {
                    String type = action.type();

                    // type() is compared directly, so an action must carry a type. Both "test" and
                    // "takeTheoryTest" end in onTestRequested.
                    if (type.equals("test"))
                    {
                        if (listener != null)
                        {
                            listener.onTestRequested(event);
                        }
                    }
                    else if (type.equals("video"))
                    {
                        if (listener != null)
                        {
                            listener.onVideoRequested(event);
                        }
                    }
                    else if (type.equals("quiz"))
                    {
                        if (listener != null)
                        {
                            listener.onQuizRequested(event);
                        }
                    }
                    else if (type.equals("miniTest"))
                    {
                        if (listener != null)
                        {
                            listener.onMiniTestRequested(event);
                        }
                    }
                    else if (type.equals("theoryBuy"))
                    {
                        if (listener != null) {
                            listener.onTheoryBuy(event);
                        }
                    }
                    else if (type.equals("takeTheoryTest"))
                    {
                        if (listener != null) {
                            listener.onTestRequested(event);
                        }
                    }
                    else if (type.equals("externalUrl"))
                    {
                        // The listener is called only when the action's resource has data of type
                        // "url", and that data's content is passed on as the URL. Any other shape
                        // makes the click do nothing.
                        if (listener != null) {
                            IResource resource = action.resource();
                            IResource.ResourceData resourceData = null;
                            if (resource != null) {
                                resourceData = resource.getResourceData();
                            }
                            if (resourceData != null && "url".equals(resourceData.type)) {
                                listener.onExternalUrl(resourceData.content);
                            }
                        }
                    }
                } else {
                    // Without an action the event id decides, and only these two ids lead
                    // anywhere.
                    if (event.id().equals("theoryBuy")) {
                        if (listener != null) {
                            listener.onTheoryBuy(event);
                        }
                    } else if (event.id().equals("takeTheoryTest")) {
                        if (listener != null) {
                            listener.onTestRequested(event);
                        }
                    }
                }
            }
        });
        action2Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (event == null) {
                    return;
                }

                IAction action = event.action();

                // updateView shows action2Button only for externalUrl actions. This check applies
                // the same condition, so a click under any other action does nothing.
                boolean showSkip = action != null && action.type().equals("externalUrl");

                if (showSkip) {
                    completeTheoryEvent();
                }
            }
        });
    }

    /**
     * Marks the event fulfilled on the server by its id. On success the returned event is stored,
     * and loadTheory then refetches the current event and progress, replacing it again. An error
     * only ends the loading state and leaves the card unchanged.
     */
    private void completeTheoryEvent() {
        if (event == null) {
            return;
        }

        showLoading();
        ApiClient.getInstance().fulfillTheoryEvent(event.id(), new ApiClient.ResponseCallback<theoryEvent>() {
            @Override
            public void onSuccess(theoryEvent event) {
                hideLoading();
                AcademyTheoryView.this.event = event;
                loadTheory();
            }

            @Override
            public void onError(VolleyError error, String message) {
                hideLoading();
            }
        });
    }

    private void updateView() {
        // Progress is bound with the Mastered label as prefix; the duration is hidden here and
        // shown again below only if the action has one.
        bindProgress(getResources().getString(R.string.Mastered) + " ", progress, 0);
        durationView.setVisibility(View.GONE);

        // Reads the event and its content without a null check, so updateView needs an event with
        // content.
        HtmlUtils.setHtmlText(messageView, event.content().getText());

        IAction action = event.action();

       // External URL actions show the default button as the secondary (skip) button
       action2Button.setVisibility(View.GONE);
       // Without a defaultButton, action1Button is hidden and action2Button stays hidden from the
       // line above.
       if (event.defaultButton() != null) {
           if (action != null && action.type().equals("externalUrl")) {
               action1Button.setVisibility(View.GONE);
               action2Button.setVisibility(View.VISIBLE);
               action2Button.setText(event.defaultButton().getText());
           } else {
               action1Button.setVisibility(View.VISIBLE);
               action1Button.setText(event.defaultButton().getText());
           }
       } else {
           action1Button.setVisibility(View.GONE);
       }

        if (action != null)
        {
            // The action's own button overrides the label and forces action1Button visible. For an
            // externalUrl action that also has a defaultButton, both buttons end up shown.
            if (action.button() != null)
            {
                action1Button.setText(action.button().getText());
                action1Button.setVisibility(View.VISIBLE);
            }

            if (action.duration() != null)
            {
                // The duration value is passed to String.format with the duration_minutes
                // template.
                durationView.setText(String.format(getResources().getString(R.string.duration_minutes), action.duration()));
                durationView.setVisibility(View.VISIBLE);
            }
            else
            {
                durationView.setVisibility(View.GONE);
            }

            // These fallback labels apply only when neither the default nor the action button made
            // action1Button visible.
            if (action.type().equals("theoryBuy"))
            {
                if (action1Button.getVisibility() != View.VISIBLE) {
                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setText(R.string.Purchase);
                }
            }
            else if (action.type().equals("takeTheoryTest"))
            {
                if (action1Button.getVisibility() != View.VISIBLE) {
                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setText(R.string.START);
                }
            }
        }

        // The same fallbacks keyed on the event id, for events whose id rather than action type
        // names the purchase or test.
        if (event.id().equals("theoryBuy")) {
            if (action1Button.getVisibility() != View.VISIBLE) {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.Purchase);
            }
        } else if (event.id().equals("takeTheoryTest")) {
            if (action1Button.getVisibility() != View.VISIBLE) {
                action1Button.setVisibility(View.VISIBLE);
                action1Button.setText(R.string.START);
            }
        }
    }

    /**
     * Fetches the current event, then its progress. updateView runs twice: first with the new
     * event and the old progress, then again with the new progress. Loading stays shown until the
     * progress reply, and any error only hides it, keeping whatever was drawn.
     */
    public void loadTheory() {
        showLoading();
        ApiClient.getInstance().fetchCurrentTheoryEvent(new ApiClient.ResponseCallback<theoryEvent>() {
            @Override
            public void onSuccess(theoryEvent event) {
                AcademyTheoryView.this.event = event;
                updateView();
                ApiClient.getInstance().fetchTheoryProgress(new ApiClient.ResponseCallback<IProgress>() {
                    @Override
                    public void onSuccess(IProgress progress) {
                        AcademyTheoryView.this.progress = progress;
                        updateView();
                        hideLoading();
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(VolleyError error, String message) {
                hideLoading();
            }
        });
    }

    /**
     * Replaces both fields and redraws without any network call; event must be non-null because
     * updateView reads it directly.
     */
    public void setTheory(theoryEvent event, IProgress progress) {
        this.progress = progress;
        this.event = event;

        updateView();
    }

    public void setTheoryViewListener(TheoryViewListener listener)
    {
        this.listener = listener;
    }
}
