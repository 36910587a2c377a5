package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface ToggleCallback {
    void onSwipeStateChanged(boolean connected);
}
