/*
 * Checks ViewAccessibilityHelper on a plain View attached to a shown activity, with the
 * accessibility manager enabled through its shadow. The view and its parent are subclassed to
 * record, in seen, each event the view sends itself and each subtree change the parent is told
 * about. Events sent out through the manager are read from the shadow instead. The tests cover
 * reading and setting delegates, where a content change is routed, saving style attributes for
 * debugging, and tracking tooltip visibility.
 */
package view.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewAccessibilityHelperTest {
    /**
     * Holds AccessibilityEvent objects from the view and "parent <type>" strings from the parent,
     * in the order they happened.
     */
    private final List<Object> seen = new ArrayList<>();
    private Activity activity;
    private View view;
    private ShadowAccessibilityManager manager;

    @Before
    public void attachView() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        // Records what the view sends itself and what its parent is told.
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType) {
                seen.add("parent " + changeType);
            }
        };
        view = new View(activity) {
            @Override
            public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
                seen.add(event);
            }
        };
        parent.addView(view);
        activity.setContentView(parent);
        controller.start().resume().visible();
        // Robolectric keeps the window's own visibility at GONE; a shown window has VISIBLE.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        manager = shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE));
        manager.setEnabled(true);
    }

    @Test
    public void delegatesAreReadAndSet() {
        AccessibilityDelegateCompat compat = new AccessibilityDelegateCompat();
        ViewAccessibilityHelper.setAccessibilityDelegate(view, compat);
        // Setting a compat delegate installs its platformDelegate on the view and marks the view
        // important for accessibility.
        assertSame(compat.platformDelegate, ViewAccessibilityHelper.getAccessibilityDelegate(view));
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, view.getImportantForAccessibility());
        // null over a compat delegate installs an empty one instead of clearing
        ViewAccessibilityHelper.setAccessibilityDelegate(view, null);
        View.AccessibilityDelegate installed = ViewAccessibilityHelper.getAccessibilityDelegate(view);
        assertTrue(installed instanceof LegacyAccessibilityDelegate);
        assertNotSame(compat.platformDelegate, installed);
        // Unlike a compat delegate, a plain platform delegate is cleared by null.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate());
        ViewAccessibilityHelper.setAccessibilityDelegate(view, null);
        assertNull(ViewAccessibilityHelper.getAccessibilityDelegate(view));
    }

    @Test
    public void contentChangesGoWhereTheViewNeedsThem() {
        // With accessibility off, nothing reaches the view or its parent.
        manager.setEnabled(false);
        ViewAccessibilityHelper.dispatchContentChangeEvent(view, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        assertTrue(seen.isEmpty());
        manager.setEnabled(true);
        ViewAccessibilityHelper.dispatchContentChangeEvent(view, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        // A text change on a view without a live region goes to the parent as a subtree change of
        // that type.
        assertEquals("parent " + AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT, seen.get(0));
        ViewAccessibilityHelper.dispatchContentChangeEvent(view, AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED);
        // A pane disappearing goes out through the manager as a window state change and adds
        // nothing to seen.
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, manager.getSentAccessibilityEvents().get(0).getEventType());
        view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        ViewAccessibilityHelper.dispatchContentChangeEvent(view, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT);
        // With a live region set, the view sends itself a window content change, which lands at
        // index 1, after the parent's entry.
        assertEquals(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, ((AccessibilityEvent) seen.get(1)).getEventType());
    }

    @Test
    public void styleAttributesAreSavedForDebugging() {
        // The static debug flag is switched on so the view keeps the source of each styled
        // attribute.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        int[] styleable = {android.R.attr.alpha};
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.alpha, "0.5").build();
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, styleable);
        ViewAccessibilityHelper.applyStyleAttributes(view, activity, styleable, attrs, typedArray, 0);
        // The alpha attribute from the set is recorded under its attribute id.
        assertTrue(view.getAttributeSourceResourceMap().containsKey(android.R.attr.alpha));
    }

    @Test
    public void tooltipTextIsWatchedUntilCleared() {
        ViewAccessibilityHelper.setTooltipText(view, "Forward");
        assertEquals("Forward", view.getTooltipText());
        // Setting tooltip text starts tracking the view, with its visibility recorded as true.
        assertTrue(ViewAccessibilityHelper.tooltipListener.viewVisibility.get(view));
        view.setVisibility(View.GONE);
        // A global layout after the view went GONE is reported as exactly one pane event.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, paneEvents());
        ViewAccessibilityHelper.setTooltipText(view, null);
        assertNull(view.getTooltipText());
        // Clearing the text stops the tracking, so the next visibility change and layout add no
        // pane event.
        assertFalse(ViewAccessibilityHelper.tooltipListener.viewVisibility.containsKey(view));
        view.setVisibility(View.VISIBLE);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, paneEvents());
    }

    /**
     * Counts events sent through the manager whose change types include pane appeared or pane
     * disappeared.
     */
    private long paneEvents() {
        return manager.getSentAccessibilityEvents().stream().filter(event -> (event.getContentChangeTypes()
                & (AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED | AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED)) != 0).count();
    }
}
