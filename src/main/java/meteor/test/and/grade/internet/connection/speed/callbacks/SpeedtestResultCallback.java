package meteor.test.and.grade.internet.connection.speed.callbacks;

import meteor.test.and.grade.internet.connection.speed.results.TestResult;

public interface SpeedtestResultCallback {
    void onSpeedtestResult(TestResult result);
}
