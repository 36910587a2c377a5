/*
 * Parses one app entry of the config JSON (package, name, overall thresholds, activities, icon
 * path) and grades a TestResult against threshold tiers. Parse errors are logged, not thrown.
 * getRating walks the tiers from best to worst and returns the first whose latency, download and
 * upload thresholds the result strictly beats, or POOR if none matches.
 */
package meteor.test.and.grade.internet.connection.speed.results.performance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppRequirements {
    
    private String iconPath;
    
    public List<ActivityRequirement> activities;
    public RatingRequirements overallRequirements;
    public String packageName;
    public String name;
    
    /**
     * Keys are read in order, and the first missing key ends parsing: a missing "activities" key,
     * for example, leaves activities null and iconPath unset while the earlier fields keep their
     * values.
     */
    public AppRequirements(JSONObject jSONObject) {
        try {
            this.packageName = jSONObject.getString("package");
            this.name = jSONObject.getString("name");
            
            JSONArray overallRequirementsArray = jSONObject.getJSONArray("overall_requirements");
            this.overallRequirements = new RatingRequirements(overallRequirementsArray);
            
            JSONArray activitiesArray = jSONObject.getJSONArray("activities");
            parseActivities(activitiesArray);
            
            this.iconPath = jSONObject.getString("icon_path");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    private void parseActivities(JSONArray array) {
        this.activities = new ArrayList<>();

        // A bad element is logged and skipped, and the remaining activities are still parsed.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jSONObject = array.getJSONObject(i);
                this.activities.add(new ActivityRequirement(jSONObject));
            } catch (JSONException e) {
                ErrorLogger.logException("JSONException", e);
            }
        }
    }

    public final String getIconName() {
        // Lower-cases with the US locale and replaces spaces only: "Video Call" gives
        // "icon_video_call".
        return "icon_" + name.toLowerCase(Locale.US).replace(" ", "_");
    }

    public final int getIconResId(Context context) {
        return ResourceHelper.getResourceId(getIconName(), Drawable.class, context);
    }

    public final Rating getRating(TestResult testResult) {
        return getRating(this.overallRequirements, testResult);
    }

    /**
     * Comparisons are strict: with a tier of maxLatency 100, minDownload 5000, minUpload 1000, a
     * result of 80, 6000, 1000 fails on upload and falls to the next tier. A medianLatency of -1,
     * meaning no data, passes every latency check.
     */
    public static Rating getRating(RatingRequirements ratingRequirements, TestResult testResult) {
        if (ratingRequirements == null || testResult == null) {
            return null;
        }

        List<Requirement> requirements = ratingRequirements.getAllRequirements();
        for (Requirement requirement : requirements) {
            if (testResult.medianLatency < requirement.maxLatency
                    && testResult.downloadSpeed > requirement.minDownload
                    && testResult.uploadSpeed > requirement.minUpload) {
                return requirement.rating;
            }
        }

        return Rating.POOR;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing AppRequirements and is
     * created only by parseActivities.
     */
    public final class ActivityRequirement {
        
        public String key;
        public RatingRequirements requirements;

        public ActivityRequirement(JSONObject jSONObject) {
            try {
                this.key = jSONObject.getString("key");

                JSONArray requirementsArray = jSONObject.getJSONArray("requirements");
                this.requirements = new RatingRequirements(requirementsArray);
            } catch (JSONException e ) {
                ErrorLogger.logException("JSONException", e);
            }
        }
    }
}
