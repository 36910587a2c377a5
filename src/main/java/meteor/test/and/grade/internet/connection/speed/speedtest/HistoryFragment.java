/*
 * Lists saved speed-test results for a chosen time range, with a header giving the result count
 * and data used, or a no-results message when the range is empty. onCreateView binds the views,
 * registers the fragment with its host and subscribes to the TimeSlider. Each slider change to a
 * new index calls reload, which queries SpeedDatabase for that range and either builds the adapter
 * once or swaps in the new list. onPause clears the text callbacks of the adapter's updaters and
 * releases them.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.IndexCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.HistoryItemClickCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.PeriodicUpdater;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;
import meteor.test.and.grade.internet.connection.speed.swipe.SwipeToDeleteCallback;

public final class HistoryFragment extends Fragment implements IndexCallback {

    public HistoryItemClickCallback listener;
    public HistoryAdapter adapter;
    public List<TestResult> items;
    private RecyclerView recyclerView;
    private TextView noResultsText;
    private TextView headerText;
    /**
     * Slider index of the current range, mapped in reload as 0 day, 1 week, 2 month and anything
     * else three months; starting at 2 makes the first load show the month.
     */
    private int period = 2;

    public static HistoryFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        // The section number is kept in the argument bundle under the key "object".
        args.putInt("object", sectionNumber);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        noResultsText = (TextView) rootView.findViewById(R.id.tvNoResults);

        // The hosting context must implement FragmentCallback, otherwise this cast throws
        // ClassCastException.
        FragmentCallback fragmentCallback = (FragmentCallback) getContext();
        fragmentCallback.onFragmentAttached(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TimeSlider slider = (TimeSlider) rootView.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        headerText = (TextView) rootView.findViewById(R.id.tvHistoryListHeader);
        // reload runs last because it dereferences recyclerView, headerText and noResultsText,
        // which must already be bound.
        reload();
        return rootView;
    }

    /**
     * Sums getDataUsed over all results and divides by 1000 with integer division, so totals of
     * 2500 and 2999 both show as 2 MB.
     */
    private void updateHeader(List<TestResult> data) {
        long sum = 0;
        for (TestResult datum : data) {
            sum += datum.getDataUsed();
        }
        String headerString = String.format("%d Results | %d MB of data used", data.size(), sum / 1000);

        // The English text above is kept as the header if getString throws IllegalStateException.
        try {
            headerString = String.format(getString(R.string.data_used_header),
                    data.size(), sum / 1000);
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
        headerText.setText(headerString);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each PeriodicUpdater loses its textCallback before the adapter's list is handed to
        // releaseItems.
        if (adapter != null) {
            HistoryAdapter historyAdapter = adapter;
            if (historyAdapter.items != null) {
                Iterator<PeriodicUpdater> iterator = historyAdapter.items.iterator();
                while (iterator.hasNext()) {
                    iterator.next().textCallback = null;
                }
                HistoryAdapter.releaseItems(historyAdapter.items);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onIndexChanged(int index) {
        // Selecting the index already in use does nothing, so no database query is repeated.
        if (this.period != index) {
            this.period = index;
            reload();
        }
    }

    public void reload() {
        // When the fragment is not ready, the whole reload is skipped and items keeps its previous
        // value.
        if(DimensionUtils.isFragmentReady(this)){
            SpeedDatabase.getInstance();
            items = null;
            switch (period) {
                case 0:
                    items = SpeedDatabase.getByPeriod(Periods.TimeRange.DAY);
                    break;
                case 1:
                    items = SpeedDatabase.getByPeriod(Periods.TimeRange.WEEK);
                    break;
                case 2:
                    items = SpeedDatabase.getByPeriod(Periods.TimeRange.MONTH);
                    break;
                default:
                    items = SpeedDatabase.getByPeriod(Periods.TimeRange.THREE_MONTHS);
            }
            // The adapter and swipe-to-delete helper are created only on the first successful
            // reload. Later reloads only replace the adapter's items, so the touch helper is never
            // attached twice.
            if (adapter == null) {
                adapter = new HistoryAdapter(items, listener, getActivity());
                recyclerView.setAdapter(adapter);
                SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(adapter, getContext());
                new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(recyclerView);
            } else {
                adapter.setItems(items);
            }
            updateHeader(items);
            // An empty range hides both the list and the header and shows only the no-results
            // text.
            recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            headerText.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            noResultsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

    }
}
