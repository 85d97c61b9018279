/*
 * Shows every stored practice-test result as a row, newest first, reading StatisticsHelper
 * directly on each adapter call instead of keeping a copy. The inner adapter gets the result count
 * and maps each list position through reverseIndex to a stored result. It then fills a recycled
 * row with the score, a pass or fail colour, the date and the duration. The adapter is created and
 * attached in the constructor, so the view is ready as soon as it is inflated from a layout.
 */
package com.wellelio.mittkorkort.practicehistroy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;

import java.util.concurrent.TimeUnit;

import app.util.DateTimeUtils;
import data.StatisticsHelper;

public class PracticeHistoryListView extends ListView {

    private HistoryAdapter adapter;

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is read live each time, so the list follows whatever StatisticsHelper
            // holds when the list asks.
            return StatisticsHelper.getResultsCount();
        }

        @Override
        public Object getItem(int position) {
            return StatisticsHelper.getResult(reverseIndex(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // A row is inflated only when the list has no recycled view to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_practice_history, null);
            }
            StatisticsHelper.StatisticsData data = (StatisticsHelper.StatisticsData)getItem(position);

            TextView textViewResult = convertView.findViewById(R.id.textViewPracticeResult);
            TextView textViewDate = convertView.findViewById(R.id.textViewPracticeText1);
            TextView textViewTime = convertView.findViewById(R.id.textViewPracticeText2);

            if(data!=null) {
                textViewResult.setText(""+data.resultNumber);
                // The score uses the correct-answer colour when the result passed and the
                // wrong-answer colour otherwise.
                textViewResult.setTextColor(data.passed ? ContextCompat.getColor(getContext(), R.color.colorAnswerCorrect) : ContextCompat.getColor(getContext(), R.color.colorAnswerWrong));
                textViewDate.setText(DateTimeUtils.formatDateTime(data.date));

                // The duration is split into whole minutes and leftover seconds: 125000 ms gives 2
                // minutes and 125 - 120 = 5 seconds.
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(data.duration);
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(data.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(data.duration)));

                textViewTime.setText(String.format(getContext().getString(R.string.s_minutes_s_seconds), minutes, seconds));
            }


            return convertView;
        }
    }

    public PracticeHistoryListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new HistoryAdapter();
        setAdapter(adapter);


    }

    // Results are listed newest first
    public int reverseIndex(int indexIn) {
        // Position 0 maps to the last stored result: with 5 results, positions 0..4 become indexes
        // 4..0.
        return StatisticsHelper.getResultsCount() - 1 - indexIn;
    }

}
