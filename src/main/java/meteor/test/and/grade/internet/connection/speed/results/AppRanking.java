/*
 * Wraps one app's requirements and asks AppChoiceCache whether that app's name is stored there; if
 * it is, the cached position becomes rank.
 */
package meteor.test.and.grade.internet.connection.speed.results;

import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;

public final class AppRanking {
    
    public AppRequirements requirements;
    public boolean hasPerformance;
    
    /**
     * Stays -1 when the name is not in the cache, and buildPerformances leaves such entries out of
     * the ordered list.
     */
    public int rank = -1;

    public AppRanking(AppRequirements appRequirements) {
        this.requirements = appRequirements;

        AppChoiceCache.getInstance();
        hasPerformance = AppChoiceCache.contains(appRequirements.name);
        
        if (hasPerformance) {
            AppChoiceCache.getInstance();
            rank = AppChoiceCache.getPosition(appRequirements.name);
        }
    }
}
