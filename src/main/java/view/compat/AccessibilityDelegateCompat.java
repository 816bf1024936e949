/*
 * Each instance builds its own platform delegate, which points back to it.
 */
package view.compat;

import android.view.View;

/**
 * An accessibility delegate that ViewAccessibilityHelper installs on a view through
 * platformDelegate.
 */
public class AccessibilityDelegateCompat {
    public final View.AccessibilityDelegate platformDelegate = new LegacyAccessibilityDelegate(this);
}
