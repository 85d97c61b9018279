/*
 * Offers a fixed list of five driving-frequency ranges as buttons with a single selection. Each
 * option keeps the lower bound of its range in days. A click calls setItemSelection, which stores
 * the row, repaints the rows so the chosen one turns white, and notifies the listener.
 * getSelectedItem returns the chosen option, or null before any click.
 */
package com.wellelio.mittkorkort.gettingstarted;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.wellelio.mittkorkort.R;

import java.util.ArrayList;

public class DrivingFrequencyListView extends ListView {
    private static final String TAG = DrivingFrequencyListView.class.getSimpleName();
    private DrivingFrequencyListViewListener listener;
    /**
     * Label to days: "0"→0, "1-3"→1, "4-10"→4, "11-25"→11, "26+"→26. The days value is the one
     * sent on as preDrivingCount.
     */
    private ArrayList<FrequencyOption> options;
    private int selectedIndex = -1;
    private DrivingFrequencyAdapter adapter;

    /**
     * A non-static inner class, so each option holds a reference to this view.
     */
    public class FrequencyOption {
        public int days;
        public String label;

        public FrequencyOption(String label, int days) {
            this.label = label;
            this.days = days;
        }
    }

    public DrivingFrequencyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setDivider(null);
        setDividerHeight(0);
        options = new ArrayList<>();
        options.add(new FrequencyOption("0", 0));
        options.add(new FrequencyOption("1-3", 1));
        options.add(new FrequencyOption("4-10", 4));
        options.add(new FrequencyOption("11-25", 11));
        options.add(new FrequencyOption("26+", 26));

        adapter = new DrivingFrequencyAdapter();
        setAdapter(adapter);
    }

    /**
     * Repaints every row and notifies the listener on each call, even when the same row is clicked
     * again.
     */
    public void setItemSelection(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Overrides AdapterView.getSelectedItem with a narrower return type and reports the clicked
     * option instead of ListView's own focus-based selection.
     */
    @Override
    public FrequencyOption getSelectedItem() {
        if (selectedIndex >= 0) {
            return options.get(selectedIndex);
        }

        return null;
    }

    private class DrivingFrequencyAdapter extends BaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View currentView = convertView;

            if (currentView == null) {
                // Inflates only when no recycled row is passed in; recycled rows are rebound
                // below.
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_driving_frequency, null);
            }

            FrequencyOption option = (FrequencyOption)getItem(position);

            Button buttonItem = currentView.findViewById(R.id.button);

            if (option != null) {
                buttonItem.setText(option.label);

                if (position == selectedIndex) {
                    buttonItem.setBackgroundResource(R.drawable.round_button_white);
                    buttonItem.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorTextDarkGray));
                } else {
                    buttonItem.setBackgroundResource(R.drawable.round_button_green);
                    buttonItem.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorTextWhite));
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
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public void setDrivingFrequencyListViewListener(DrivingFrequencyListViewListener listener) {
        this.listener = listener;
    }

    public interface DrivingFrequencyListViewListener {
        void onSelectionChanged();
    }
}
