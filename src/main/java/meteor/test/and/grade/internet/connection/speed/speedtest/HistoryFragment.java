package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.view.d;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.a.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.callbacks.FragmentCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.IndexCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.PerformanceCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.PeriodicUpdater;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.Periods;
import meteor.test.and.grade.internet.connection.speed.swipe.SwipeToDeleteCallback;

public final class HistoryFragment extends i implements IndexCallback {

    public PerformanceCallback listener;
    public HistoryAdapter adapter;
    public List<TestResult> items;
    private RecyclerView recyclerView;
    private TextView noResultsText;
    private TextView headerText;
    private int period = 2;

    public static HistoryFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("object", sectionNumber);
        HistoryFragment fragment = new HistoryFragment();
        fragment.e(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        noResultsText = (TextView) rootView.findViewById(R.id.tvNoResults);

        FragmentCallback fragmentCallback = (FragmentCallback) h();
        fragmentCallback.onFragmentAttached(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(h()));
        TimeSlider slider = (TimeSlider) rootView.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        headerText = (TextView) rootView.findViewById(R.id.tvHistoryListHeader);
        reload();
        return rootView;
    }

    private void updateHeader(List<TestResult> data) {
        long sum = 0;
        for (TestResult datum : data) {
            sum += datum.getDataUsed();
        }
        String headerString = String.format("%d Results | %d MB of data used", data.size(), sum / 1000);

        try {
            headerString = String.format(a(R.string.data_used_header),
                    data.size(), sum / 1000);
        } catch (IllegalStateException e) {
            ErrorLogger.report(e);
        }
        headerText.setText(headerString);
    }

    @Override
    public void t() {
        super.t();
        if (adapter != null) {
            HistoryAdapter historyAdapter = adapter;
            if (historyAdapter.updaters != null) {
                Iterator<PeriodicUpdater> iterator = historyAdapter.updaters.iterator();
                while (iterator.hasNext()) {
                    iterator.next().listener = null;
                }
                HistoryAdapter.release(historyAdapter.updaters);
            }
        }
    }

    @Override
    public void r() {

    }

    @Override
    public void onIndexChanged(int index) {
        if (this.period != index) {
            this.period = index;
            reload();
        }
    }

    public void reload() {
        if(DimensionUtils.isActive(this)){
            SpeedDatabase.init();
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
            if (adapter == null) {
                adapter = new HistoryAdapter(items, listener, i());
                recyclerView.setAdapter(adapter);
                SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(adapter, h());
                a_2 itemTouchHelper = new a_2(swipeToDeleteCallback);
                // attach the touch helper to the list, detaching it from any previous one first
                RecyclerView target = recyclerView;
                if (itemTouchHelper.q != target) {
                    if (itemTouchHelper.q != null) {
                        itemTouchHelper.q.b(itemTouchHelper);
                        itemTouchHelper.q.b(itemTouchHelper.w);
                        RecyclerView previous = itemTouchHelper.q;
                        if (previous.w_2 != null) {
                            previous.w_2.remove(itemTouchHelper);
                        }
                        for (int index = itemTouchHelper.o.size() - 1; index >= 0; index--) {
                            a_2.c_2 recoverAnimation = itemTouchHelper.o.get(0);
                            itemTouchHelper.l.a(itemTouchHelper.q, recoverAnimation.h);
                        }
                        itemTouchHelper.o.clear();
                        itemTouchHelper.t = null;
                        itemTouchHelper.u = -1;
                        itemTouchHelper.a();
                    }
                    itemTouchHelper.q = target;
                    if (itemTouchHelper.q != null) {
                        Resources resources = target.getResources();
                        itemTouchHelper.e = resources.getDimension(android.support.v7.e.a_2.a_3.item_touch_helper_swipe_escape_velocity);
                        itemTouchHelper.f = resources.getDimension(android.support.v7.e.a_2.a_3.item_touch_helper_swipe_escape_max_velocity);
                        itemTouchHelper.p = ViewConfiguration.get(itemTouchHelper.q.getContext()).getScaledTouchSlop();
                        itemTouchHelper.q.a(itemTouchHelper);
                        itemTouchHelper.q.a(itemTouchHelper.w);
                        RecyclerView attached = itemTouchHelper.q;
                        if (attached.w_2 == null) {
                            attached.w_2 = new ArrayList<>();
                        }
                        attached.w_2.add(itemTouchHelper);
                        if (itemTouchHelper.v == null) {
                            itemTouchHelper.v = new d(itemTouchHelper.q.getContext(), itemTouchHelper.new b_2());
                        }
                    }
                }
            } else {
                adapter.setItems(items);
            }
            updateHeader(items);
            recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            headerText.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            noResultsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

    }
}
