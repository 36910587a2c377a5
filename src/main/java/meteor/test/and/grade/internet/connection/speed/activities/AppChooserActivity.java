package meteor.test.and.grade.internet.connection.speed.activities;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.CompletionCallback;
import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.model.AppSelection;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

/**
 * Lists every app of AppPerformanceConfig, the chosen ones first in their order. A tap picks or drops an app, a long press
 * drags it to a new place. Back saves a changed choice (result 1); "Test app performance" saves it and asks for a test (result 2).
 */
public class AppChooserActivity extends BaseActivity implements CompletionCallback {
    List<AppRanking> appRankings = new ArrayList<>();
    List<AppRanking> selectedAppRankings = new ArrayList<>();
    MonsterDialog monsterDialog;
    LoadingHolder loadingHolder = new LoadingHolder();
    boolean changed;
    final RecyclerView.Adapter<RowHolder> adapter = new RowAdapter();
    private final RowDragTouchListener rowMover = new RowDragTouchListener(this);

    static final class LoadingHolder {
        View progressView;
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        View rowView;
        AppChooserActivity activity;
        ImageView logo;
        TextView name;
        CheckBox selected;

        RowHolder(View view, AppChooserActivity activity) {
            super(view);
            rowView = view;
            this.activity = activity;
            logo = (ImageView) view.findViewById(R.id.ivAppLogo);
            name = (TextView) view.findViewById(R.id.tvName);
            selected = (CheckBox) view.findViewById(R.id.cbSelected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DimensionUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);
        loadingHolder.progressView = findViewById(R.id.pbLoading);
        TreeMap<Integer, AppRanking> chosen = new TreeMap<>();
        List<AppRanking> others = new ArrayList<>();
        for (AppRanking ranking : AppPerformanceConfig.buildPerformances(this)) {
            if (ranking.hasPerformance && ranking.rank != -1) {
                chosen.put(ranking.rank, ranking);
            } else {
                others.add(ranking);
            }
        }
        selectedAppRankings.addAll(chosen.values());
        appRankings.addAll(selectedAppRankings);
        appRankings.addAll(others);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                appRankings.add(to.getAdapterPosition(), appRankings.remove(from.getAdapterPosition()));
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                changed = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView view, RecyclerView.ViewHolder holder, float dX, float dY, int state, boolean active) {
                // the dragged row follows the finger: the helper gives the finger's offset, RowDragTouchListener puts the row there
                MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, holder.itemView.getLeft() + dX, holder.itemView.getTop() + dY, 0);
                rowMover.onTouch(holder.itemView, move);
                move.recycle();
            }
        }).attachToRecyclerView(recyclerView);
        findViewById(R.id.btRequestMoreApps).setOnClickListener(new RequestMoreAppsClickListener(this));
        findViewById(R.id.btTestAppPerformance).setOnClickListener(new TestAppPerformanceClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        MonsterBadgeController monster = MonsterBadgeController.getInstance();
        monster.attach((ViewGroup) findViewById(R.id.activity_app_chooser));
        monster.completionCallback = this;
        if (!Preferences.isFlagSet("pref_monster_dialog_app_chooser") && Preferences.canShowMonsterTips()) {
            onComplete();
        }
    }

    /** The monster was tapped (or its tip is due): show the app chooser tip once the badge is ready. */
    @Override
    public final void onComplete() {
        MonsterBadgeController.getInstance().setListener(new AppChooserDialogCallback(this));
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            saveSelection(this);
            setResult(1);
        }
        super.onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Drops the apps not chosen (UnselectedAppsRemover) and stores the rest in their order. */
    static void saveSelection(AppChooserActivity activity) {
        new UnselectedAppsRemover(activity).run();
        AppSelection[] selection = new AppSelection[activity.appRankings.size()];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = new AppSelection(activity.appRankings.get(i).requirements);
        }
        AppChoiceCache.save(selection);
    }

    /** "Test app performance": stores the selection in its order and finishes with result 2 (start a test). */
    static void testAppPerformance(AppChooserActivity activity) {
        saveSelection(activity);
        activity.setResult(2);
        activity.finish();
    }

    /** Drops a ranking the user has not selected from the list. */
    static void removeRanking(AppChooserActivity activity, AppRanking ranking) {
        int position = activity.appRankings.indexOf(ranking);
        activity.appRankings.remove(position);
        activity.adapter.notifyItemRemoved(position);
    }

    private final class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_chooser_row, parent, false), AppChooserActivity.this);
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            AppRanking ranking = appRankings.get(position);
            holder.logo.setImageResource(ranking.requirements.getIconResId(AppChooserActivity.this));
            holder.name.setText(ranking.requirements.name);
            holder.selected.setChecked(selectedAppRankings.contains(ranking));
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppRanking clicked = appRankings.get(holder.getAdapterPosition());
                    if (!selectedAppRankings.remove(clicked)) {
                        selectedAppRankings.add(clicked);
                    }
                    holder.selected.setChecked(selectedAppRankings.contains(clicked));
                    changed = true;
                }
            });
            BoundRow shown = new BoundRow();
            shown.holder = holder;
            new RowRevealAction(shown).run();
        }

        @Override
        public int getItemCount() {
            return appRankings.size();
        }
    }
}
