/*
 * Shows a DrivingFrequencyListView that fills its parent and passes each selection change from it
 * to one DrivingFrequencySelectionListener, in the same pattern as the cities picker. The inner
 * list owns the selected FrequencyOption, and this view only reads it back through
 * getSelectedItem.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellelio.mittkorkort.R;

public class DrivingFrequencySelectionView extends LinearLayout {
    //MARK - PRIVATE FIELDS

    private DrivingFrequencyListView frequencyListView;
    private DrivingFrequencySelectionListener listener;



    //MARK - CONSTRUCTOR

    public DrivingFrequencySelectionView(Context context) {
        super(context);
        initViews();
    }


    //MARK - INITIALIZATION

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Attaching with true puts the inflated content under this view, so the
        // drivingFrequencyListView lookup below can find it. If the lookup returned null, the
        // listener call on the next line would throw.
        layoutInflater.inflate(R.layout.driving_frequency_selectio_view, this, true);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.frequencyListView = findViewById(R.id.drivingFrequencyListView);
        // The listener field is read at fire time. Until setDrivingFrequencySelectionViewListener
        // is called, changes are dropped.
        frequencyListView.setDrivingFrequencyListViewListener(new DrivingFrequencyListView.DrivingFrequencyListViewListener() {
            @Override
            public void onSelectionChanged() {
                if (listener != null) {
                    listener.onFrequencySelectionChanged();
                }
            }
        });

        initExtra();
    }

    //MARK - EXTRA METHODS

    private void initExtra() {

    }


    //MARK - SPECIAL GETTERS

    public DrivingFrequencyListView.FrequencyOption getSelectedItem() {
        // Returns whatever the inner list reports as selected. This view keeps no copy of its own.
        return frequencyListView.getSelectedItem();
    }


    //MARK - DRIVING FREQUENCY SELECTION VIEW LISTENER

    //Interface
    public interface DrivingFrequencySelectionListener {
        void onFrequencySelectionChanged();
    }

    //Setter
    public void setDrivingFrequencySelectionViewListener(DrivingFrequencySelectionListener listener) {
        this.listener = listener;
    }
}
