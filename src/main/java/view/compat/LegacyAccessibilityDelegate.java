/*
 * Overrides nothing shown, so the view gets the default platform behaviour; compat records which
 * object it serves.
 */
package view.compat;

import android.view.View;

/**
 * The platform delegate that stands on a view for an AccessibilityDelegateCompat.
 */
public final class LegacyAccessibilityDelegate extends View.AccessibilityDelegate {
    public final AccessibilityDelegateCompat compat;

    public LegacyAccessibilityDelegate(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }
}
