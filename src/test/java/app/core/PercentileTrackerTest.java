package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PercentileTrackerTest {
    @Test
    public void weightedMedianOfTheNewestSamples() {
        PercentileTracker tracker = new PercentileTracker(10);
        tracker.addSample(1, 4);
        tracker.addSample(9, 4);
        // 13 > 10: the oldest shrinks from 4 to 1
        tracker.addSample(5, 5);
        assertEquals(5f, tracker.getPercentile(), 0f);
        // 16 > 10: the two oldest go (to the pool) and 5 shrinks to 4, whatever the value order
        tracker.addSample(3, 6);
        assertEquals(10, tracker.totalSize);
        assertEquals(2, tracker.poolSize);
        assertEquals(3f, tracker.getPercentile(), 0f);
        tracker.addSample(7, 1);
        assertEquals(1, tracker.poolSize);
    }

    @Test
    public void emptyTrackerGivesNaN() {
        assertTrue(Float.isNaN(new PercentileTracker(10).getPercentile()));
    }
}
