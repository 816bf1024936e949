/*
 * Callers must check the API level first, since older platforms lack this method.
 */
package view.compat;

import android.view.View;

/**
 * View calls that exist from API 28.
 */
public final class AccessibilityApi28 {
    public static CharSequence getTooltipText(View view) {
        return view.getTooltipText();
    }
}
