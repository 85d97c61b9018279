/*
 * Shows one factoid's text in a full-size view inflated from its own layout, with the text
 * rendered through an HTML helper.
 */
package com.wellelio.mittkorkort.academy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IFactoid;

import app.util.HtmlUtils;

public class FactoidView extends LinearLayout {

    private TextView textView;

    public FactoidView(Context context, AttributeSet attrs) {
        super(context, attrs);


        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.factoid_view, this, true);

        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        textView = findViewById(R.id.textViewFactoidText);
    }

    /**
     * The factoid and its data must be non-null, and each call replaces the text shown before.
     */
    public void setData(IFactoid factoid)
    {
        HtmlUtils.setHtmlText(textView, factoid.data.getText());
    }
}
