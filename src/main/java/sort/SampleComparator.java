/*
 * A Comparator over SampleEntry whose ordering is chosen by kind at construction.
 */
package sort;

import app.core.SampleEntry;

import java.util.Comparator;

/**
 * kind 14 orders samples by arrival index, kind 15 by value.
 */
public final class SampleComparator implements Comparator<SampleEntry> {
    public final int kind;

    public SampleComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SampleEntry first, SampleEntry second) {
        switch (this.kind) {
            case 14:
                return Integer.compare(first.index, second.index);
            // Every kind other than 14 lands here, not only 15; Float.compare puts NaN after all
            // numbers.
            default:
                return Float.compare(first.value, second.value);
        }
    }
}
