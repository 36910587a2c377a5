package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.AppState;
import com.raltatia.datacollection.routines.RoutineRunner;
import com.raltatia.datacollection.state.StateHolder;
import com.raltatia.datacollection.system.BundleFormatter;
import com.raltatia.datacollection.system.Util;

import java.lang.ref.WeakReference;

/**
 * JobScheduler work is only set up from API 26; isJobServiceSupported gates callers on the same
 * level.
 */
@TargetApi(value = Build.VERSION_CODES.O)
public class CollectionRoutineJobService extends JobService {

  @Override
  public void onCreate() {
    super.onCreate();
    // Stores the application context in AppContext.context and sets up the singletons, so they
    // exist even when the system starts this process just to run a job.
    Util.initSingletons(AppContext.context = getApplicationContext());
    StateHolder state = AppState.state;
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    // Debug description, built but not logged.
    new StringBuilder("onStartJob() called with: params = [")
        .append(params != null
            ? " JobParameters [ \nId: " + params.getJobId()
                + BundleFormatter.describePersistable(params.getExtras())
            : "null JobParameters ")
        .append("]");
    // The routine runs off the main thread, and SERIAL_EXECUTOR runs queued routines one at a time
    // in submission order.
    new RoutineTask(CollectionRoutineJobService.this).executeOnExecutor(
        AsyncTask.SERIAL_EXECUTOR, params);
    // True keeps the job open until onPostExecute calls jobFinished.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    new StringBuilder("onStopJob() called with: params = [").append(params).append("]");
    // True asks the system to reschedule a job stopped before it finished.
    return true;
  }

  /**
   * A bundle without a routine id reads as -1, so two such bundles count as the same routine.
   */
  static boolean isSameRoutine(PersistableBundle extraBundleA, PersistableBundle extraBundleB) {
    int routineIdA = extraBundleA.getInt("extras_collection_method_routine", -1);
    int routineIdB = extraBundleB.getInt("extras_collection_method_routine", -1);
    return routineIdA == routineIdB;
  }

  public static void schedule(Context c, int routineId) {
    ComponentName componentName = new ComponentName(c, CollectionRoutineJobService.class);
    // Every call takes a new job id, so scheduling the same routine twice gives two jobs.
    int id = JobIds.nextId();
    JobInfo.Builder builder = new JobInfo.Builder(id, componentName);

    PersistableBundle extraBundle = new PersistableBundle();
    extraBundle.putInt("extras_collection_method_routine", routineId);
    builder.setExtras(extraBundle);

    long interval = RoutineRunner.routine(routineId).optLong("interval");
    // A positive interval gives a periodic job; zero or less gives a one-off job due within 100
    // ms.
    if (interval > 0) builder.setPeriodic(interval);
    else builder.setOverrideDeadline(100L);
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

    JobInfo jobInfo = builder.build();
    JobScheduler jobScheduler = c.getSystemService(JobScheduler.class);
    JobScheduling.check(jobScheduler);
    JobScheduling.schedule(jobInfo, jobScheduler, new JobCallback());
  }

  @TargetApi(value = Build.VERSION_CODES.O)
  private final static class RoutineTask extends AsyncTask<JobParameters, Void, Object> {
    /**
     * Held weakly so the task does not keep the service alive; if it is gone, jobFinished is never
     * called.
     */
    private final WeakReference<CollectionRoutineJobService> serviceRef;

    RoutineTask(CollectionRoutineJobService context) {
      serviceRef = new WeakReference<>(context);
    }

    @Override protected final Object doInBackground(JobParameters[] params) {
      JobParameters jobParameters = params[0];
      PersistableBundle bundle = jobParameters.getExtras();
      CollectionRoutineJobService service = serviceRef.get();
      // Every path returns the parameters so onPostExecute can finish the job.
      if (service == null) return jobParameters;

      int routineId = -1;
      if (bundle.containsKey("extras_collection_method_routine"))
        routineId = bundle.getInt("extras_collection_method_routine");
      // No routine id in the extras means nothing to run.
      if (routineId == -1) return jobParameters;

      RoutineRunner.getInstance().run(service.getApplicationContext(), routineId);
      return jobParameters;
    }

    @Override protected final void onPostExecute(Object o) {
      JobParameters params = (JobParameters) o;
      // Debug description, built but not logged.
      new StringBuilder("onPostExecute() called with: jobParameters = [")
          .append(BundleFormatter.describeBundle(params.getTransientExtras())).append("]");
      CollectionRoutineJobService service = serviceRef.get();
      // False: a finished routine is not rescheduled.
      if (service != null)
        service.jobFinished(params, false);
    }
  }

}
