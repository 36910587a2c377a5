package meteor.test.and.grade.internet.connection.speed.callbacks;

public interface MonsterDismissedCallback {
    void onMonsterDismissed();
}
