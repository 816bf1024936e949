/*
 * One weighted sample for PercentileTracker: arrival index, weight and value.
 */
package app.core;

public final class SampleEntry {
    public int index;
    public int size;
    public float value;
}
