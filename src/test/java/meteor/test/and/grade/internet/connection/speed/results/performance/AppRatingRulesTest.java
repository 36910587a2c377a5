package meteor.test.and.grade.internet.connection.speed.results.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import meteor.test.and.grade.internet.connection.speed.AppTestState;
import meteor.test.and.grade.internet.connection.speed.results.TestResult;

/** The rules behind the app cards and gauges: merging requirements, and rating a result against them. */
@RunWith(RobolectricTestRunner.class)
public class AppRatingRulesTest {

    /** Requirements per rating AWESOME, VERY_GOOD, OK, POOR, each {maxLat, minDl, minUl}. */
    private static RatingRequirements reqs(long[]... byRating) throws Exception {
        JSONArray json = new JSONArray();
        for (int i = 0; i < byRating.length; i++) {
            json.put(new org.json.JSONObject().put("perf", Rating.values()[i].name())
                    .put("maxLat", byRating[i][0]).put("minDl", byRating[i][1]).put("minUl", byRating[i][2]));
        }
        return new RatingRequirements(json);
    }

    private static RatingRequirements video() throws Exception {
        return reqs(new long[]{80, 8000, 500}, new long[]{120, 5000, 250}, new long[]{200, 2500, 128}, new long[]{1000, 0, 0});
    }

    private static RatingRequirements calls() throws Exception {
        return reqs(new long[]{60, 500, 1000}, new long[]{120, 128, 100}, new long[]{300, 64, 64}, new long[]{1000, 0, 0});
    }

    private static String text(RatingRequirements merged) {
        StringBuilder out = new StringBuilder();
        for (Requirement r : merged.getAllRequirements()) {
            out.append(r.rating).append(' ').append(r.maxLatency).append('/').append(r.minDownload).append('/').append(r.minUpload).append(' ');
        }
        return out.toString().trim();
    }

    private static TestResult result(long download, long upload, long latency) {
        TestResult result = new TestResult();
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        result.medianLatency = latency;
        return result;
    }

    @Test
    public void mergedRequirementTakesEachAppsStrictestThreshold() throws Exception {
        assertEquals("AWESOME 80/8000/500 VERY_GOOD 120/5000/250 OK 200/2500/128 POOR 1000/0/0",
                text(new RatingRequirements(Collections.singletonList(video()))));
        assertEquals("AWESOME 60/8000/1000 VERY_GOOD 120/5000/250 OK 200/2500/128 POOR 1000/0/0",
                text(new RatingRequirements(Arrays.asList(video(), calls()))));
        AppTestState.reset();
        assertEquals("AWESOME 60/8000/1000 VERY_GOOD 120/5000/500 OK 200/2500/128 POOR 1000/0/0",
                text(AppPerformanceConfig.getOverallRequirements(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void resultIsRatedByTheFirstRequirementItBeats() throws Exception {
        RatingRequirements video = video();
        assertNull(AppRequirements.getRating(null, result(9000, 600, 50)));
        assertNull(AppRequirements.getRating(video, null));
        assertEquals(Rating.AWESOME, AppRequirements.getRating(video, result(9000, 600, 50)));
        assertEquals(Rating.VERY_GOOD, AppRequirements.getRating(video, result(9000, 600, 80))); // limits are exclusive
        assertEquals(Rating.OK, AppRequirements.getRating(video, result(3000, 600, 50)));
        assertEquals(Rating.POOR, AppRequirements.getRating(video, result(9000, 600, 1000)));

        assertEquals(Rating.AWESOME, video.getRatingFor(8000, Requirement.Metric.DOWNLOAD)); // gauge limits are inclusive
        assertEquals(Rating.POOR, video.getRatingFor(999, Requirement.Metric.UPLOAD));     // < 1000: limits x1000, as written
        assertEquals(Rating.AWESOME, video.getRatingFor(80, Requirement.Metric.LATENCY));
        assertEquals(Rating.OK, video.getRatingFor(121, Requirement.Metric.LATENCY));
        assertEquals(Rating.POOR, video.getRatingFor(-1, Requirement.Metric.LATENCY));   // no latency measured: its own branch
        assertEquals(Rating.POOR, video.getRatingFor(5000, Requirement.Metric.LATENCY)); // beats no requirement: the fall-through
    }
}
