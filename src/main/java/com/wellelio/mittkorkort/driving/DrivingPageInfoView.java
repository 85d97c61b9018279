/*
 * Shows a static information page: the view inflates its own layout into itself, stretches to fill
 * its parent and fills five text views with HTML-formatted string resources. All of this runs in
 * the constructor, so the inflated layout has to contain each of the five text view ids before the
 * first setText call.
 */
package com.wellelio.mittkorkort.driving;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;

public class DrivingPageInfoView extends LinearLayout {

    public DrivingPageInfoView(Context context,
                               AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating here means the children exist as soon as the view is built from XML.
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());


        // Attaching to this view places the inflated children directly inside this LinearLayout
        // rather than in a separate wrapper.
        inflater.inflate(R.layout.driving_info_view, this, true);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        TextView infoText1 = findViewById(R.id.textViewDrivingInfo1);
        TextView infoText2 = findViewById(R.id.textViewDrivingInfo2);
        TextView infoText3 = findViewById(R.id.textViewDrivingInfo3);
        TextView infoText4 = findViewById(R.id.textViewDrivingInfo4);
        TextView infoText5 = findViewById(R.id.textViewDrivingInfo5);

        // Html.fromHtml turns the markup stored in each string resource into styled text before it
        // is shown.
        infoText1.setText(Html.fromHtml(getResources().getString(R.string.drivingInformationMessage1)));
        infoText2.setText(Html.fromHtml(getResources().getString(R.string.drivingInformationMessage2)));
        infoText3.setText(Html.fromHtml(getResources().getString(R.string.drivingInformationMessage3)));
        infoText4.setText(Html.fromHtml(getResources().getString(R.string.drivingInformationMessage4)));
        infoText5.setText(Html.fromHtml(getResources().getString(R.string.drivingInformationMessage5)));
    }

}
