/*
 * Lists the user's practice history fetched from the server, reloading it on every resume and on
 * pull-to-refresh. loadHistory stores the response in the history field and notifies the inner
 * adapter, which reads that field directly for its count and rows. updateEmptyView shows the
 * no-data text only when the list is empty and no load is under way. A scroll listener allows
 * pull-to-refresh only while the list is at its top.
 */
package com.wellelio.mittkorkort.academy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.GetPracticeHistoryResponse;

import com.android.volley.VolleyError;
import app.network.ApiClient;

public class ViewPracticeHistoryActivity extends AppCompatActivity {


    /**
     * Reads the outer history field on each call, so notifyDataSetChanged after replacing that
     * field is enough to refresh the list.
     */
    private class HistoryAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Before the first successful load, history is null and the list has no rows.
            return history != null ? history.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new one is inflated only when the list offers no old row, and
            // every row must contain the AcademyPracticeView looked up below.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(ViewPracticeHistoryActivity.this);
                convertView = inflater.inflate(R.layout.list_item_view_practice_history, null);
            }


            AcademyPracticeView practiceView = convertView.findViewById(R.id.academyPracticeViewHistory);
            // The row is rebound every time, since a recycled row still shows its previous entry.
            practiceView.setDisplayOnlyData(history.get(position));

            return convertView;
        }
    }

    private GetPracticeHistoryResponse history;

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private HistoryAdapter adapter;
    private TextView noDataView;

    private void loadHistory()
    {
        swipeRefresh.setRefreshing(true);
        ApiClient.getInstance().fetchPracticeHistory(new ApiClient.ResponseCallback<GetPracticeHistoryResponse>() {
            @Override
            public void onError(VolleyError error, String message) {
                // On error the earlier history stays in place. The spinner is stopped first so
                // updateEmptyView can show the no-data text when nothing has loaded.
                swipeRefresh.setRefreshing(false);

                updateEmptyView();
            }

            @Override
            public void onSuccess(GetPracticeHistoryResponse response) {

                // Refreshing is turned off before updateEmptyView runs, because that method checks
                // it.
                swipeRefresh.setRefreshing(false);
                history = response;
                adapter.notifyDataSetChanged();

                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        if (history == null || history.size() == 0)
        {
            // While a load is running the no-data text stays hidden, so it does not flash during a
            // fetch.
            if (!swipeRefresh.isRefreshing())
            {
                noDataView.setVisibility(View.VISIBLE);
            }
            else
            {
                noDataView.setVisibility(View.GONE);
            }
        }
        else
        {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_practice_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Practice_History);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        noDataView = findViewById(R.id.textViewNoData);

        swipeRefresh = findViewById(R.id.swipeRefreshPracticeHistory);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
                // loadHistory has just set refreshing, so this hides the no-data text for the
                // length of the load.
                updateEmptyView();
            }
        });


        listView = findViewById(R.id.listViewPracticeHistory);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh only while the list is scrolled to the very top
                if (listView.getChildAt(0) != null) {
                    // The top means the first item is position 0 and its top edge is flush with
                    // the list. With no child rows, the check above leaves the enabled state
                    // unchanged.
                    swipeRefresh.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }
            }
        });


        // Hidden until a load finishes, so the empty message never shows before the first fetch.
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, so the history is fetched whenever the screen becomes
        // visible.
        loadHistory();
    }
}
