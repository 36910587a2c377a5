package meteor.test.and.grade.internet.connection.speed.tasks;

import android.os.AsyncTask;

import com.raltatia.datacollection.measurements.SpeedTestRunner;

import meteor.test.and.grade.internet.connection.speed.database.SpeedDatabase;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;

/**
 * Stores the runner's finished speed test in the app's database, then hands the stored row back on the UI thread.
 */
public final class SpeedTestResultTask extends AsyncTask<Void, Void, TestResult> {

    private final SpeedTestRunner runner;
    private final Callback callback;
    private long resultId = -1L;

    public SpeedTestResultTask(SpeedTestRunner runner, Callback callback) {
        this.runner = runner;
        this.callback = callback;
    }

    @Override
    protected TestResult doInBackground(Void... params) {
        SpeedDatabase.getInstance();
        resultId = SpeedDatabase.insert(runner.getResult());
        return resultId < 0 ? null : SpeedDatabase.getById(resultId);
    }

    @Override
    protected void onPostExecute(TestResult result) {
        if (callback != null) {
            callback.onResult(resultId, result);
        }
    }

    public interface Callback {
        void onResult(long resultId, TestResult result);
    }
}
