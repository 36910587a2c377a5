/*
 * Binds a list of mixed items into RecyclerView rows. AppRequirements entries show a name, an icon
 * and a rating badge, and any other item becomes an "add apps" tile. setPerformance supplies the
 * TestResult that each app rates itself against and rebinds every row, while performanceVisible
 * decides whether the badge shows. Clicks go to itemClickListener or addAppListener, which callers
 * assign directly.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;

/**
 * Shows apps,
 * has an extra view for adding a new app
 */
public final class AppAdapter extends RecyclerView.Adapter {
    /**
     * Read when a click happens, not when a row is bound, so both listeners can be set or changed
     * after rows exist.
     */
    public ItemClickListener itemClickListener;
    public AddAppListener addAppListener;
    private List<Object> items;
    private Context context;
    private int layoutId = -1;

    public boolean performanceVisible = false;
    private TestResult performance;
    /**
     * Available width in pixels used to size each row; a value of zero or less keeps the layout's
     * own width.
     */
    private int itemWidth = -1;

    /**
     * The list is kept as given, not copied, so changes made to it by the caller show up in the
     * adapter.
     */
    public AppAdapter(List<Object> data, Context context, int width) {
        items = data;
        this.context = context;
        layoutId = R.layout.fragement_speedtest_app_row;
        itemWidth = width;
    }

    /**
     * Forces a full rebind so that every app row recomputes its rating against the new result.
     */
    public final void setPerformance(TestResult performance) {
        this.performance = performance;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Each row gets the width divided by 2.8, so about 2.8 rows fit across. For example, 1080
        // px gives 385 px after the cast truncates 385.71. The cast assumes the row sits inside a
        // LinearLayout.
        if (itemWidth > 0) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            if (linearLayout != null) {
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                if (params != null) {
                    ((LinearLayout.LayoutParams) params).width = (int) (itemWidth / 2.8f);
                    linearLayout.setLayoutParams(params);
                }
            }
        }

        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Only positions 0 to 6 are bound, so at most seven rows get content and click handling.
        final AppViewHolder holder = (AppViewHolder) viewHolder;
        // positions above 6 are left unbound
        if (position >= 0 && position <= 6) {
            final Object appObj = items.get(position);
            // Any item that is not AppRequirements, null included, is drawn as the add tile.
            if (appObj instanceof AppRequirements) {
                final AppRequirements app = (AppRequirements) appObj;

                if (app != null) {
                    holder.nameText.setText(app.name);

                    int drawableRes = app.getIconResId(context);
                    holder.logo.setImageResource(drawableRes);
                    holder.logo.setBackgroundResource(R.drawable.shape_circle_white);

                    holder.itemView.setTag(app);
                    // INVISIBLE rather than GONE keeps the badge's space, so rows don't change
                    // size when ratings are toggled.
                    holder.performanceView.setVisibility(performanceVisible ? View.VISIBLE : View.INVISIBLE);

                    if (performance != null)
                        holder.performanceView.setPerformance(app.getRating(performance));

                    // The listener receives the logo view, the name view and the position captured
                    // at bind time.
                    holder.background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null)
                                itemClickListener.onItemClick(holder.logo, holder.nameText, position);
                        }
                    });
                }
            } else {
                // The add tile hides the rating and shows a plus icon on a transparent bordered
                // circle instead of the white circle that apps use.
                holder.nameText.setText(R.string.add_apps);
                holder.performanceView.setVisibility(View.INVISIBLE);
                holder.logo.setImageResource(R.drawable.plus);
                holder.logo.setBackgroundResource(R.drawable.circle_transparent_white_border);

                holder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (addAppListener != null) {
                            addAppListener.onAddAppClick();
                        }
                    }
                });
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View imageView, View textView, int position);
    }

    public interface AddAppListener {
        void onAddAppClick();
    }

    /**
     * Looks up the four child views once per inflated row. A layout missing one of these ids
     * leaves that field null, and binding would then fail.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView nameText;
        public View background;
        public CircularTextView performanceView;

        public AppViewHolder(View layoutView) {
            super(layoutView);

            logo = (ImageView) layoutView.findViewById(R.id.ivAppLogo);
            nameText = (TextView) layoutView.findViewById(R.id.tvName);
            background = layoutView.findViewById(R.id.background);
            performanceView = (CircularTextView) layoutView.findViewById(R.id.ctvPerformance);
        }
    }
}
