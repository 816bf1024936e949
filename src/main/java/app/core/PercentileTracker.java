/*
 * Keeps a window of weighted float samples whose total weight is capped at maxSize, and reports
 * the value at which the cumulative weight first reaches half the total. addSample orders the list
 * with INDEX_COMPARATOR, appends an entry stamped with a rising index, and trims weight from the
 * front until the cap holds. getPercentile orders the list with VALUE_COMPARATOR and scans it.
 * sortMode records which order is current, so a sort runs only when switching. Up to five removed
 * entries are kept in a pool and reused.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

import sort.SampleComparator;

public final class PercentileTracker {
    public static final SampleComparator INDEX_COMPARATOR = new SampleComparator(14);
    public static final SampleComparator VALUE_COMPARATOR = new SampleComparator(15);
    public int nextIndex;
    public final ArrayList samples;
    /**
     * -1 before the first sort, 1 after INDEX_COMPARATOR and 0 after VALUE_COMPARATOR.
     */
    public int sortMode;
    /**
     * Sum of size over all entries, at most maxSize once addSample returns.
     */
    public int totalSize;
    public final int maxSize;
    public final SampleEntry[] pool;
    public int poolSize;

    public PercentileTracker(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new SampleEntry[5];
        this.samples = new ArrayList();
        this.sortMode = -1;
    }

    public final void addSample(float value, int count) {
        // Restores index order after getPercentile left the list in value order, so the trimming
        // below works from the front of that order.
        if (this.sortMode != 1) {
            Collections.sort(this.samples, INDEX_COMPARATOR);
            this.sortMode = 1;
        }
        SampleEntry entry;
        // A reused entry has all three fields overwritten below.
        if (this.poolSize > 0) {
            this.poolSize--;
            entry = this.pool[this.poolSize];
        } else {
            entry = new SampleEntry();
        }
        entry.index = this.nextIndex++;
        entry.size = count;
        entry.value = value;
        this.samples.add(entry);
        this.totalSize += count;
        // Trim the oldest samples until the total size fits, recycling removed entries
        while (this.totalSize > this.maxSize) {
            // For example, with maxSize 10, a total of 8 and count 5, the total is 13 and the
            // excess is 3. A front entry of size 2 is removed, giving 11. A next entry of size 4
            // shrinks to 3, giving 10.
            int excess = this.totalSize - this.maxSize;
            entry = (SampleEntry) this.samples.get(0);
            if (entry.size <= excess) {
                this.totalSize -= entry.size;
                this.samples.remove(0);
                // When the pool already holds five entries, the removed one is simply dropped.
                if (this.poolSize < 5) {
                    this.pool[this.poolSize++] = entry;
                }
            } else {
                // Shrinking the front entry by the whole excess brings the total to exactly
                // maxSize, which ends the loop.
                entry.size -= excess;
                this.totalSize -= excess;
            }
        }
    }

    public final float getPercentile() {
        if (this.sortMode != 0) {
            Collections.sort(this.samples, VALUE_COMPARATOR);
            this.sortMode = 0;
        }
        // For example, entries scanned as (1, size 1), (3, size 2), (5, size 1) give a total of 4
        // and a half of 2. The weights run 1, then 3, so the result is 3.
        float half = 0.5f * this.totalSize;
        int i = 0;
        int weight = 0;
        while (i < this.samples.size()) {
            SampleEntry entry = (SampleEntry) this.samples.get(i);
            weight += entry.size;
            if (weight >= half) {
                return entry.value;
            }
            i++;
        }
        // An empty tracker reports NaN.
        if (this.samples.isEmpty()) {
            return Float.NaN;
        }
        return ((SampleEntry) this.samples.get(this.samples.size() - 1)).value;
    }
}
