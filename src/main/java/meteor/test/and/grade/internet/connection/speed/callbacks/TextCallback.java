package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface TextCallback {
    void onText(String text);
}
