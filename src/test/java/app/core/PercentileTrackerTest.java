/*
 * Checks PercentileTracker with a capacity of 10, where the second argument of addSample counts
 * toward the total. When a new sample pushes the total past 10, the oldest samples are dropped
 * whole into a pool or trimmed until the total is 10 again, and the value is read from what
 * remains.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PercentileTrackerTest {
    @Test
    public void weightedMedianOfTheNewestSamples() {
        PercentileTracker tracker = new PercentileTracker(10);
        tracker.addSample(1, 1);
        tracker.addSample(5, 5);
        // 11 > 10: the oldest goes whole, into the pool
        tracker.addSample(3, 5);
        assertEquals(1, tracker.poolSize);
        assertEquals(3f, tracker.getPercentile(), 0f);
        // 11 > 10: the oldest (5), not the smallest value, shrinks to 4; the pooled entry is reused
        tracker.addSample(9, 1);
        assertEquals(0, tracker.poolSize);
        assertEquals(10, tracker.totalSize);
        assertEquals(3f, tracker.getPercentile(), 0f);
    }

    @Test
    public void emptyTrackerGivesNaN() {
        // An empty tracker has no sample to pick from, so NaN is expected.
        assertTrue(Float.isNaN(new PercentileTracker(10).getPercentile()));
    }
}
