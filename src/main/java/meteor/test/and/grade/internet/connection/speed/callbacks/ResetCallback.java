package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface ResetCallback {
    void onRatingChanged();
}
