/*
 * Four quality tiers, ordered best to worst, with level 0 to 3.
 */
package meteor.test.and.grade.internet.connection.speed.results.performance;

public enum Rating {
    
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3);
    
    public int level;

    Rating(int i) {
        this.level = i;
    }
}
