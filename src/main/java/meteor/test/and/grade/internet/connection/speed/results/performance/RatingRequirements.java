/*
 * Maps each Rating to one Requirement, built either from a JSON array of tiers or by merging
 * several sets. The merge keeps, for each tier, the strictest threshold across all inputs: the
 * highest minimum download and upload and the lowest maximum latency. A result must therefore
 * satisfy every input set to earn that tier. getRatingFor rates one metric by scanning the tiers
 * from best to worst.
 */
package meteor.test.and.grade.internet.connection.speed.results.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RatingRequirements {
    
    /**
     * Multiplies the merged AWESOME thresholds; at 1.0 the values are unchanged apart from passing
     * through float and int rounding.
     */
    private static float scale = 1.0f;
    private Map<Rating, Requirement> requirementMap = new HashMap<>();
    
    public RatingRequirements(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject requirementJson = json.getJSONObject(i);
                Requirement requirement = new Requirement(requirementJson);
                
                // A duplicate "perf" value replaces the earlier tier; an entry whose parse failed
                // before its rating was read is stored under a null key.
                this.requirementMap.put(requirement.rating, requirement);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        
    }

    /**
     * Every input must define all four ratings, or get(r) yields null and the loop throws; an
     * empty list fails at the AWESOME lookup after the loop.
     */
    public RatingRequirements(List<RatingRequirements> ratingRequirementsList) {
        
        for (RatingRequirements ratingRequirements : ratingRequirementsList) {
            for (Rating r : Rating.values()) {
                Requirement.RequirementBuilder builder = new Requirement.RequirementBuilder();
                
                for (int dimension : Requirement.Metric.values()) {
                    long value = ratingRequirements.requirementMap.get(r).getValue(dimension);
                    
                    // The first input seeds each tier, so merging the first set with itself leaves
                    // its values unchanged.
                    if (!this.requirementMap.containsKey(r)) {
                        this.requirementMap.put(r, ratingRequirements.requirementMap.get(r));
                    }
                        builder.rating = r;
                        
                        Requirement requirement = this.requirementMap.get(r);
                        // Example: two sets with VERY_GOOD minDownload 3000 and 5000 and
                        // maxLatency 150 and 100 merge to 5000 and 100.
                        if (Requirement.getDirection(dimension) == Requirement.Direction.MAX) {
                            if (value > requirement.getValue(dimension)) {
                                builder.set(dimension, value);
                            } else {
                                builder.set(dimension, requirement.getValue(dimension));
                            }
                        } else if (value < requirement.getValue(dimension)) {
                            builder.set(dimension, value);
                        } else {
                            builder.set(dimension, requirement.getValue(dimension));
                        }
                }
                
                // The builder makes a new Requirement, so the input sets' own Requirement objects
                // are never changed.
                this.requirementMap.put(r, builder.build());
            }
        }
        
        Requirement r = this.requirementMap.get(Rating.AWESOME);
        Requirement.RequirementBuilder builder = new Requirement.RequirementBuilder();
        builder.rating = Rating.AWESOME;
        builder.minDownload = Math.round(r.minDownload * scale);
        builder.minUpload = Math.round(r.minUpload * scale);
        builder.maxLatency = Math.round(r.maxLatency * scale);
        
        this.requirementMap.put(Rating.AWESOME, builder.build());
    }

    public final Requirement getRequirement(Rating rating) {
        return this.requirementMap.get(rating);
    }

    /**
     * Fixed best-to-worst order, which both this class and AppRequirements.getRating depend on; a
     * rating absent from the map gives a null entry.
     */
    public final List<Requirement> getAllRequirements() {
        List<Requirement> all = new ArrayList<>();
        all.add(getRequirement(Rating.AWESOME));
        all.add(getRequirement(Rating.VERY_GOOD));
        all.add(getRequirement(Rating.OK));
        all.add(getRequirement(Rating.POOR));
        
        return all;
    }

    /**
     * Uses inclusive comparisons, unlike the strict ones in AppRequirements.getRating. Download
     * and upload speeds below 1000 are compared with thresholds multiplied by 1000: speed 500
     * fails AWESOME minDownload 2 (so 2000), then passes a VERY_GOOD of 0. For latency, a negative
     * value is POOR right away; otherwise latency 40 against maxima of 30 and 60 gives VERY_GOOD.
     */
    public final Rating getRatingFor(long speed, int dimension) {
        List<Requirement> allRequirements = getAllRequirements();
        
        for (Requirement requirement : allRequirements) {
            long compareSpeed = requirement.getValue(dimension);
            if (dimension != Requirement.Metric.LATENCY && speed < 1000) {
                compareSpeed *= 1000;
            }
            boolean isPerformant = Requirement.getDirection(dimension) == Requirement.Direction.MAX;
            if (isPerformant) {
                if (speed >= compareSpeed) {
                    return requirement.rating;
                }
            } else if (speed < 0) {
                return Rating.POOR;
            } else if (speed <= compareSpeed) {
                return requirement.rating;
            }
        }
        return Rating.POOR;
    }

    @Override
    public final String toString() {
        // The map is assigned when it is declared, so the fallback text shows only if that field
        // is set to null.
        return this.requirementMap != null ? this.requirementMap.toString() : "mRequirementMap NULL";
    }
}
