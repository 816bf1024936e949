/*
 * Writes one view property either through the platform setter or, on older APIs, into a view tag.
 * On older APIs it fires an accessibility change only when the stored value actually differs.
 */
package view.compat;

import android.os.Build;
import android.view.View;

import lang.Equality;

/**
 * Sets a view property through the platform setter from frameworkMinSdk on; below it, keeps the
 * value in the view tag tagKey and dispatches contentChangeType when the value changed. kind picks
 * the platform setter: 0 is the tooltip text.
 */
public final class ViewTagHelper {
    public final int tagKey;
    public final Class type;
    public final int contentChangeType;
    public final int frameworkMinSdk;
    public final int kind;

    public ViewTagHelper(int tagKey, Class type, int contentChangeType, int frameworkMinSdk, int kind) {
        this.tagKey = tagKey;
        this.type = type;
        this.contentChangeType = contentChangeType;
        this.frameworkMinSdk = frameworkMinSdk;
        this.kind = kind;
    }

    public void set(View view, Object value) {
        if (Build.VERSION.SDK_INT >= frameworkMinSdk) {
            // Every kind reaches setTooltipText, so value must be a CharSequence or null here.
            switch (this.kind) {
                default:
                    view.setTooltipText((CharSequence) value);
            }
            return;
        }
        Object tag = view.getTag(tagKey);
        // A tag of another type counts as null. If the tag is "Hi", setting "Hi" does nothing,
        // while setting "Bye" stores it and fires contentChangeType.
        if (!Equality.areEqual(type.isInstance(tag) ? tag : null, value)) {
            view.setTag(tagKey, value);
            ViewAccessibilityHelper.dispatchContentChangeEvent(view, contentChangeType);
        }
    }
}
