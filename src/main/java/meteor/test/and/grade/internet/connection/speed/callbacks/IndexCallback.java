package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface IndexCallback {
    void onIndexChanged(int index);
}
