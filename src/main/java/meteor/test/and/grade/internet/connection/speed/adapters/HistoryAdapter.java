/*
 * Lists saved speed test results in a RecyclerView, one header row per result, with
 * swipe-to-delete through SwipeCallback. Each TestResult is wrapped in a PeriodicUpdater that
 * supplies the time-ago text and the rating. The bound holder registers as that updater's
 * textCallback, so new text animates into its row. Replacing the list stops the old updaters
 * first. A dismissed row is deleted from SpeedDatabase, its updater is stopped, and the deletion
 * is reported to the context if it implements SpeedtestDeletedCallback.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.HistoryItemClickCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.SpeedtestDeletedCallback;
import meteor.test.and.grade.internet.connection.speed.callbacks.TextCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.PeriodicUpdater;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.swipe.SwipeCallback;

public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeCallback {
    private HistoryItemClickCallback listener;
    /**
     * Index in this list equals the adapter position of the row.
     */
    public List<PeriodicUpdater> items = new ArrayList<>();
    private SpeedtestDeletedCallback deletionListener;

    public HistoryAdapter(List<TestResult> items, HistoryItemClickCallback listener,
                          Context context) {
        if (this.items == null)
            this.items = new ArrayList<>();

        this.listener = listener;
        // Deletions are reported only when the given context implements SpeedtestDeletedCallback;
        // instanceof is false for null.
        if (context != null && context instanceof SpeedtestDeletedCallback)
            deletionListener = (SpeedtestDeletedCallback) context;

        replaceItems(items);
    }

    @Override
    public final void onItemDismissed(int position) {
        // The id is read before removal. The row is deleted from storage, its updater is stopped
        // so it sends no more text, and it is removed and notified before observers get the
        // removed result.
        PeriodicUpdater p = items.get(position);
        TestResult speed = p.testResult;

        int id = speed.rowId;
        // Called to make sure the database singleton exists before the static delete runs.
        SpeedDatabase.getInstance();
        SpeedDatabase.deleteById(id);

        p.stop();
        items.remove(position);
        // tell the adapter's observers about the change
        notifyItemRangeRemoved(position, 1);

        if (deletionListener != null)
            deletionListener.onSpeedtestDeleted(speed);
    }

    /**
     * Stops each updater in the given list; the list itself is left unchanged.
     */
    public static void releaseItems(List<PeriodicUpdater> items) {
        for (PeriodicUpdater updater : items)
            updater.stop();
    }

    /**
     * Old updaters are stopped before replaceItems discards them.
     */
    public final void setItems(List<TestResult> items) {
        releaseItems(this.items);
        replaceItems(items);
    }

    private void replaceItems(List<TestResult> items) {
        // A null list leaves the current rows in place.
        if (items != null) {
            int oldSize = this.items.size();
            int newSize = items.size();

            // Removal is notified with the old size and insertion with the new one. For example, 3
            // old and 5 new results give removal of positions 0–2, then insertion of 0–4.
            this.items.clear();
            notifyItemRangeRemoved(0, oldSize);

            for (TestResult item : items) {
                PeriodicUpdater p = new PeriodicUpdater(item);
                this.items.add(p);
            }
            notifyItemRangeInserted(0, newSize);
        }
    }

    /**
     * Only one view type exists, so every row is a HistoryHeaderViewHolder, which the cast in
     * onBindViewHolder relies on.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(Application.getAppContext())
                .inflate(R.layout.history_row_header, parent, false);

        return new HistoryHeaderViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryHeaderViewHolder headerViewHolder = (HistoryHeaderViewHolder) holder;

        if (headerViewHolder != null && !items.isEmpty()) {
            PeriodicUpdater item = items.get(position);
            if (item != null && item.testResult != null && item != null) {
                // The old item's callback is cleared only if it still points at this holder, so an
                // updater already bound to another row keeps its callback.
                if (headerViewHolder.item != null && headerViewHolder.item.textCallback == headerViewHolder)
                    headerViewHolder.item.textCallback = null; // the recycled row no longer shows that item
                headerViewHolder.item = item;
                headerViewHolder.item.textCallback = headerViewHolder;

                // The editable and the read-only name fields both start with the same display
                // name.
                headerViewHolder.nameEdit.setText(headerViewHolder.item.testResult.getDisplayName());
                headerViewHolder.nameText.setText(headerViewHolder.item.testResult.getDisplayName());
                headerViewHolder.timeAgoText.setText(headerViewHolder.item.currentValue);
                headerViewHolder.performanceView.setPerformance(headerViewHolder.item.overallRating);

                // A click shows the keyboard, then passes the row's PeriodicUpdater to the
                // listener.
                headerViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DimensionUtils.showKeyboard(view);
                        if (listener != null)
                            listener.onHistoryItemClicked(item);
                    }
                });
            }
        }
    }

    @Override
    public final int getItemCount() {
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    public static final class HistoryHeaderViewHolder extends RecyclerView.ViewHolder implements TextCallback {
        LinearLayout layoutRow;
        EditText nameEdit;
        TextView timeAgoText;
        public TextView nameText;
        CircularTextView performanceView;
        RelativeLayout headerLayout;
        PeriodicUpdater item;

        HistoryHeaderViewHolder(View view) {
            super(view);

            layoutRow = (LinearLayout) view.findViewById(R.id.layoutRow);
            nameEdit = (EditText) view.findViewById(R.id.etName);
            nameText = (TextView) view.findViewById(R.id.tvName);
            timeAgoText = (TextView) view.findViewById(R.id.tvTimeAgo);
            performanceView = (CircularTextView) view.findViewById(R.id.ctvPerformance);
            headerLayout = (RelativeLayout) view.findViewById(R.id.layoutHistoryRowHeader);

            // Text alignment follows the app's layout direction and is fixed once when the holder
            // is created: right for RTL, left otherwise.
            if (ViewUtils.isRtl(Application.getAppContext())) {
                nameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                nameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        }

        /**
         * Fades the time-ago text out over 250 ms, swaps in the new text when the fade ends, then
         * fades it back in over 250 ms, about 500 ms in all.
         */
        @Override
        public void onText(final String textString) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(250);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timeAgoText.setText(String.valueOf(textString));
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(250);
                    timeAgoText.startAnimation(fadeIn);
                }
            });
            timeAgoText.startAnimation(fadeOut);
        }
    }
}
