package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface ActionCallback {
    void run();
}
