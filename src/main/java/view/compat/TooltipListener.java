/*
 * Tracks tooltip views weakly, so the map does not keep them alive. On every global layout it
 * compares each view's current visibility with the stored value and emits a pane event when they
 * differ. Attaching a view registers this listener on its tree observer, and detaching removes it.
 */
package view.compat;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import java.util.WeakHashMap;

/**
 * Watches the views that have tooltip text: on each layout, a view whose shown state changed
 * dispatches a pane appeared or disappeared content change.
 */
public final class TooltipListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /** Whether each view was shown when last seen. */
    public final WeakHashMap<View, Boolean> viewVisibility = new WeakHashMap<>();

    @Override
    public void onGlobalLayout() {
        // Iterates a copy of the keys because the map is written inside the loop.
        for (View view : viewVisibility.keySet().toArray(new View[0])) {
            boolean shown = view.isShown() && view.getWindowVisibility() == View.VISIBLE;
            // put returns the previous value, so one call both records and compares: true before
            // and false now gives PANE_DISAPPEARED.
            if (viewVisibility.put(view, shown) != shown) {
                ViewAccessibilityHelper.dispatchContentChangeEvent(view, shown
                        ? AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED
                        : AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
