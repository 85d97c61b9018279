/*
 * Wraps a CitiesListView in a LinearLayout that fills its parent and passes each selection change
 * from it to one outer listener. The constructor inflates the layout and wires the inner callback,
 * and setData and getSelectedCity then hand straight through to the inner list.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ICity;

import java.util.ArrayList;

public class CitiesSelectionView extends LinearLayout {

    //MARK - PRIVATE FIELDS

    private CitiesListView citiesListView;
    /**
     * Holds only one listener. Setting a new one replaces the old, and null stops the relay,
     * because the inner callback checks for null each time a change fires.
     */
    private CitiesSelectionListener listener;


    //MARK - CONSTRUCTOR

    public CitiesSelectionView(Context context) {
        super(context);
        initViews();
    }


    //MARK - INITIALIZATION

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Attaching with true makes this view the parent of the inflated content, so findViewById
        // on the next lines can find citiesListView among its children.
        layoutInflater.inflate(R.layout.cities_selection_view, this, true);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.citiesListView = findViewById(R.id.citiesListView);
        // The listener field is read when each change fires, not captured here, so a listener set
        // after construction still gets every later change.
        citiesListView.setCitiesListViewListener(new CitiesListView.CitiesListViewListener() {
            @Override
            public void onSelectionChanged() {
                if (listener != null) {
                    listener.onCitySelectionChanged();
                }
            }
        });
    }


    //MARK - SPECIAL GETTERS

    public ICity getSelectedCity() {
        return citiesListView.getSelectedCity();
    }

    //MARK - CITY SELECTION VIEW LISTENER

    //Interface
    public interface CitiesSelectionListener {
        void onCitySelectionChanged();
    }

    //Setter
    public void setCitiesSelectionViewListener(CitiesSelectionListener listener) {
        this.listener = listener;
    }


    //MARK - GETTERS AND SETTERS

    public void setData(ArrayList<ICity> data) {
        citiesListView.setData(data);
    }
}
