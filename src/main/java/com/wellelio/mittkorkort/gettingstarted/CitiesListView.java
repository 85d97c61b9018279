/*
 * Shows cities as a column of buttons with a single selection. setData splits the input into
 * cities whose orderIdx() is a Double, sorted by that number, and all other cities, sorted by name
 * text. The two groups are joined by an ICity with no id, which the adapter draws as a divider
 * row. A button click calls setItemSelection, which stores the row position, repaints the rows so
 * the chosen one turns white, and notifies the listener. getSelectedCity then reads that position
 * from the current list.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ICity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CitiesListView extends ListView {
    private static final String TAG = CitiesListView.class.getSimpleName();
    private CitiesListViewListener listener;
    private ArrayList<ICity> cities;
    /**
     * -1 means no selection. The value is a row position in cities, and the divider row counts as
     * a row.
     */
    private int selectedIndex = -1;
    private CitiesListAdapter adapter;

    public CitiesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setDivider(null);
        setDividerHeight(0);
        cities = new ArrayList<>();

        adapter = new CitiesListAdapter();
        setAdapter(adapter);
    }

    /**
     * Example: input cities P2 (orderIdx 2.0), P1 (1.0), "B" and "A" (non-Double orderIdx) become
     * [P1, P2, divider, "A", "B"].
     */
    public void setData(ArrayList<ICity> citiesData) {
        ArrayList<ICity> popularCities = new ArrayList<>();
        ArrayList<ICity> alphabeticalCities = new ArrayList<>();

        for (ICity city : citiesData) {
            if (city.orderIdx() instanceof Double) {
                popularCities.add(city);
            } else {
                alphabeticalCities.add(city);
            }

            Log.e(TAG, "" + city.orderIdx().getClass());
        }

        Collections.sort(popularCities, new Comparator<ICity>() {
            @Override
            public int compare(ICity o1, ICity o2) {
                double val1 = (Double)o1.orderIdx();
                double val2 = (Double)o2.orderIdx();

                // The difference is truncated to int. For 1.0 vs 2.0 it gives -1, so P1 comes
                // first. Values less than 1 apart compare as 0 and keep their input order, because
                // Collections.sort is stable.
                return (int)(val1 - val2);
            }
        });

        Collections.sort(alphabeticalCities, new Comparator<ICity>() {
            @Override
            public int compare(ICity o1, ICity o2) {
                // String.compareTo orders by UTF-16 code unit, so the order is case-sensitive.
                return o1.name().getText().compareTo(o2.name().getText());
            }
        });

        // An empty city marks the delimiter between the ordered and the alphabetical cities
        cities = new ArrayList<>(popularCities);
        // getView recognises this entry by its null id(). It is added even when one of the groups
        // is empty.
        cities.add(new ICity());
        cities.addAll(alphabeticalCities);

        adapter.notifyDataSetChanged();
    }

    /**
     * Repaints every row and notifies the listener on each call, even when the index has not
     * changed.
     */
    public void setItemSelection(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Requires an earlier selection: with selectedIndex -1, ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public ICity getSelectedCity() {
        return cities.get(selectedIndex);
    }

    private class CitiesListAdapter extends BaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View currentView = convertView;

            if (currentView == null) {
                // Inflates only when no recycled row is passed in; otherwise the recycled row is
                // rebound below.
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, null);
            }

            ICity city = (ICity) getItem(position);

            View viewDelimiter = currentView.findViewById(R.id.viewCitiesDelimiter);
            LinearLayout layoutListItem = currentView.findViewById(R.id.layoutCitiesListItem);
            Button buttonItem = currentView.findViewById(R.id.button);

            // Because rows are recycled between city rows and the divider, each branch sets the
            // visibility of both the divider and the button layout.
            if (city != null) {
                if (city.id() != null) {
                    viewDelimiter.setVisibility(GONE);
                    layoutListItem.setVisibility(VISIBLE);
                    buttonItem.setText(city.name().getText());

                    if (position == selectedIndex) {
                        buttonItem.setBackgroundResource(R.drawable.round_button_white);
                        buttonItem.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorTextDarkGray));
                    } else {
                        buttonItem.setBackgroundResource(R.drawable.round_button_green);
                        buttonItem.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorTextWhite));
                    }
                } else {
                    viewDelimiter.setVisibility(VISIBLE);
                    layoutListItem.setVisibility(GONE);
                }
            }

            // Set on every bind, so a recycled button always selects the position it currently
            // shows.
            buttonItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemSelection(position);
                }
            });

            return currentView;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public void setCitiesListViewListener(CitiesListViewListener listener) {
        this.listener = listener;
    }

    public interface CitiesListViewListener {
        void onSelectionChanged();
    }
}
