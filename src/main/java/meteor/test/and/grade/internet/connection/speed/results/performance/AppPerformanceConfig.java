/*
 * Loads the raw JSON resource of per-app performance requirements into static state the first time
 * any public getter is called. From the "apps" array it builds a list of AppRequirements and one
 * combined RatingRequirements that merges every app's overall thresholds. buildPerformances turns
 * the requirements into AppRanking entries, with installed apps first in config order and the rest
 * after them. It also collects the apps that have a cached position, in rank order, into
 * sortedPerformances. getRating grades a TestResult against the combined thresholds.
 */
package meteor.test.and.grade.internet.connection.speed.results.performance;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppPerformanceConfig {
    
    /**
     * Null means "not loaded yet"; initialiseIfNecessary tries to load only while it is null.
     */
    private static List<AppRequirements> appRequirements;
    private static RatingRequirements overallRequirements;
    /**
     * Both lists are the same instances for the life of the process, cleared and refilled on every
     * build, so a list handed out earlier shows later rebuilds.
     */
    private static List<AppRanking> appPerformances = new ArrayList<>();
    private static List<AppRanking> sortedPerformances = new ArrayList<>();

    /**
     * initialiseIfNecessary returns true only when it just attempted a load, which already builds;
     * in every other case the lists are rebuilt against the current installed packages and cache.
     */
    public static List<AppRanking> getSortedPerformances(Context context) {
        if (!initialiseIfNecessary(context)) {
            buildPerformances(context);
        }

        return sortedPerformances;
    }

    public static List<AppRequirements> getAppRequirements(Context context) {
        initialiseIfNecessary(context);
        return appRequirements;
    }

    public static List<AppRanking> buildPerformances(Context context) {
        List<String> data = DimensionUtils.getInstalledPackageNames();
        List<String> packageNames = new ArrayList<>();
        
        List<AppRequirements> appRequirements = getAppRequirements(context);
        for (AppRequirements appReq : appRequirements) {
            packageNames.add(appReq.packageName);
        }
        
        TreeMap<Integer, AppRanking> appRankingMap = new TreeMap<>();
        appPerformances.clear();
        int index = 0;

        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            // indexOf finds the first entry with that package name, so if the config repeats a
            // package, both passes use the first entry's requirements.
            int appRequirementsIndex = packageNames.indexOf(packageName);
            AppRanking appRanking = new AppRanking(appRequirements.get(appRequirementsIndex));
            
            if (data.contains(packageName)) {
                // Installed apps are inserted at a moving front index: for config [A, B, C] with B
                // and C installed the result is [B, C, A].
                appPerformances.add(index, appRanking);
                index++;
            } else {
                appPerformances.add(appPerformances.size(), appRanking);
            }

            // The TreeMap orders by ascending rank, and if two apps share a rank the later one
            // replaces the earlier.
            if (appRanking.hasPerformance && appRanking.rank != -1) {
                appRankingMap.put(appRanking.rank, appRanking);
            }
        }

        sortedPerformances.clear();

        sortedPerformances.addAll(appRankingMap.values());

        return appPerformances;
    }

    /**
     * Returns true only when the list was null on entry and no IO or JSON exception occurred;
     * returns false when already loaded or when parsing failed.
     */
    private static boolean initialiseIfNecessary(Context context) {
        if (appRequirements == null) {
            try {
                JSONObject configJson = loadConfigJson(context);
                
                // If the context is null or the JSON is empty, appRequirements stays null, so the
                // next call tries again.
                if (!(context == null || configJson == null || configJson.length() == 0)) {
                    appRequirements = new ArrayList<>();
                    JSONArray appsJsonArray = configJson.getJSONArray("apps");
                    
                    for (int i = 0; i < appsJsonArray.length(); i++) {
                        JSONObject appJson = appsJsonArray.getJSONObject(i);
                        appRequirements.add(new AppRequirements(appJson));
                    }
                    
                    List<RatingRequirements> requirementsList = new ArrayList<>();
                    // appRequirements is already non-null here, so this call returns the list just
                    // filled instead of reloading.
                    List<AppRequirements> appReqs = getAppRequirements(context);
                    
                    if (appReqs.size() == 0) {
                        appReqs = getAppRequirements(context);
                    }
                    
                    for (AppRequirements appReq : appReqs) {
                        requirementsList.add(appReq.overallRequirements);
                    }
                    // The merge needs every app to define all four ratings, and at least one app,
                    // or it throws; such exceptions are not caught here, and appRequirements is
                    // already set, so no reload follows.
                    overallRequirements = new RatingRequirements(requirementsList);
                    // Runs straight after loading, so the first getSortedPerformances call gets
                    // filled lists without building twice.
                    buildPerformances(context);
                }
            } catch (IOException e) {
                // If the failure came after appRequirements was assigned, it stays partly filled
                // and overallRequirements stays null, and no later call reloads.
                ErrorLogger.logException("initialiseIfNecessary", e);
                return false;
            } catch (JSONException e2) {
                ErrorLogger.logException("initialiseIfNecessary", e2);
                return false;
            }
            
            return true;
        }
        return false;
    }

    /**
     * Reads the whole resource as UTF-8 text in 1024-char chunks, then parses it as one JSON
     * object.
     */
    private static JSONObject loadConfigJson(Context context) throws IOException, JSONException {
        if (context == null) {
            return null;
        }
        
        InputStream rawResource = context.getResources().openRawResource(R.raw.app_performance_config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        
        try {
            Reader bufferedReader = new BufferedReader(new InputStreamReader(rawResource, "UTF-8"));
            
            int n = bufferedReader.read(buffer);
            while (n != -1) {
                writer.write(buffer, 0, n);
                n = bufferedReader.read(buffer);
            }
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.logException("getAppPerformancesAsJson", e);
        } catch (IOException e2) {
            ErrorLogger.logException("getAppPerformancesAsJson", e2);
        } finally {
            // An IOException from close is not caught here; it reaches the caller as declared.
            rawResource.close();
        }
        return new JSONObject(writer.toString());
    }

    public static RatingRequirements getOverallRequirements(Context context) {
        initialiseIfNecessary(context);

        return overallRequirements;
    }

    /**
     * Returns null when loading has not produced combined requirements, because
     * AppRequirements.getRating checks for null.
     */
    public static Rating getRating(Context context, TestResult result) {
        initialiseIfNecessary(context);
        return AppRequirements.getRating(overallRequirements, result);
    }
}
