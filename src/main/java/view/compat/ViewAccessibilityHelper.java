/*
 * Provides static accessibility helpers for Views that pick a platform API by SDK level and fall
 * back on reflection or view tags for older releases. The delegate lookup caches its reflected
 * Field and a failure flag in static fields, so one failed lookup turns off reflection for the
 * life of the process. Tooltip text is stored under a view tag below API 28, and one shared
 * TooltipListener tracks the visibility of every view that has a tooltip.
 * dispatchContentChangeEvent reads that tooltip text to decide which kind of event to send.
 */
package view.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Field;

public abstract class ViewAccessibilityHelper {
    // View tag key that holds the tooltip text below API 28
    private static final int ID_TOOLTIP_TEXT = 2131230952;

    /**
     * Filled in lazily on the first lookup below API 29, then reused; reflectionFailed stops any
     * further attempt after an error.
     */
    public static Field reflectedDelegateField;
    public static boolean reflectionFailed;
    public static final TooltipListener tooltipListener = new TooltipListener();

    /**
     * Below API 29, reads the private mAccessibilityDelegate field by reflection; it returns null
     * when no delegate is set, when the value is not a delegate, or once reflection has failed.
     */
    public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return AccessibilityApi29.getAccessibilityDelegate(view);
        View.AccessibilityDelegate accessibilityDelegate = null;
        if (!reflectionFailed) try {
            // Any Throwable here, such as a missing field or a denied access, is caught below, so
            // callers get null instead of an exception.
            if (reflectedDelegateField == null) (reflectedDelegateField = View.class.getDeclaredField("mAccessibilityDelegate")).setAccessible(true);
            final Object delegate = reflectedDelegateField.get(view);
            if (delegate instanceof View.AccessibilityDelegate)
                accessibilityDelegate = (View.AccessibilityDelegate) delegate;
        } catch (final Throwable T) {
            reflectionFailed = true;
        }
        return accessibilityDelegate;
    }

    /**
     * Returns null both for a missing tag and for a tag of another type, so callers never hit a
     * ClassCastException.
     */
    private static <T> T getTag(View view, int key, Class<T> type) {
        final Object tag = view.getTag(key);
        return type.isInstance(tag) ? type.cast(tag) : null;
    }

    /**
     * Picks one of three paths: a live region or a visible tooltip sends an event from the view
     * itself; a disappearing pane sends a fully populated event through the manager; anything else
     * tells the parent that the subtree changed.
     */
    public static void dispatchContentChangeEvent(final View view, final int contentChangeType) {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent or forwarded while accessibility is off, not even the parent
        // notification.
        if (!accessibilityManager.isEnabled()) return;
        final CharSequence tooltipText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? AccessibilityApi28.getTooltipText(view) : getTag(view, ID_TOOLTIP_TEXT, CharSequence.class);
        // A tooltip only counts when the view and its window are both currently visible.
        final boolean tooltipNeeded = tooltipText != null
                && view.isShown()
                && view.getWindowVisibility() == View.VISIBLE;
        if (view.getAccessibilityLiveRegion() != View.ACCESSIBILITY_LIVE_REGION_NONE || tooltipNeeded) {
            final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
            // A visible tooltip turns the event into a window-state change carrying the tooltip
            // text; otherwise it is a plain content change.
            accessibilityEvent.setEventType(tooltipNeeded ? AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED : AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            accessibilityEvent.setContentChangeTypes(contentChangeType);
            if (tooltipNeeded) {
                accessibilityEvent.getText().add(tooltipText);
                if (view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            // The unchecked send skips the platform's enabled check, which was already done above.
            view.sendAccessibilityEventUnchecked(accessibilityEvent);
        } else if (contentChangeType == AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED) {
            final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
            view.onInitializeAccessibilityEvent(accessibilityEvent);
            accessibilityEvent.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            accessibilityEvent.setContentChangeTypes(contentChangeType);
            accessibilityEvent.setSource(view);
            view.onPopulateAccessibilityEvent(accessibilityEvent);
            accessibilityEvent.getText().add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? AccessibilityApi28.getTooltipText(view) : getTag(view, ID_TOOLTIP_TEXT, CharSequence.class));
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        } else if (view.getParent() != null) {
            try {
                view.getParent().notifySubtreeAccessibilityStateChanged(view, view, contentChangeType);
            } catch (final AbstractMethodError error) {
                Log.e("ViewCompat", view.getParent().getClass().getSimpleName() + " does not fully implement ViewParent", error);
            }
        }
    }

    public static void applyStyleAttributes(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray a, int defStyleRes) {
        // Does nothing below API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        AccessibilityApi29.saveAttributeData(view, context, styleable, attrs, a, defStyleRes, 0);
    }

    /**
     * Sets the delegate for implementing a View's accessibility support.
     *
     * @param delegate
     * The delegate instance.
     */

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        // A null request while a LegacyAccessibilityDelegate is installed installs a fresh default
        // AccessibilityDelegateCompat instead of clearing the delegate.
        if (delegate == null && getAccessibilityDelegate(view) instanceof LegacyAccessibilityDelegate) delegate = new AccessibilityDelegateCompat();

        // Views left on automatic importance are made important, whichever delegate is set, even a
        // null one.
        if (view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setAccessibilityDelegate(delegate == null ? null : delegate.platformDelegate);
    }

    /**
     * Non-null text records the view's current visibility in the shared listener and registers it
     * for attach and layout events; null text removes the view's entry and both listeners.
     */
    public static void setTooltipText(final View view, final CharSequence text) {
        new ViewTagHelper(ID_TOOLTIP_TEXT, CharSequence.class, 8, Build.VERSION_CODES.P, 0).set(view, text);
        if (text != null) {
            tooltipListener.viewVisibility.put(view, view.isShown() && view.getWindowVisibility() == View.VISIBLE);
            view.addOnAttachStateChangeListener(tooltipListener);
            // The layout listener is added here only if the view is already attached.
            if (view.isAttachedToWindow())
                view.getViewTreeObserver().addOnGlobalLayoutListener(tooltipListener);
        } else {
            tooltipListener.viewVisibility.remove(view);
            view.removeOnAttachStateChangeListener(tooltipListener);
            view.getViewTreeObserver().removeOnGlobalLayoutListener(tooltipListener);
        }
    }
}
