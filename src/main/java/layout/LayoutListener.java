/*
 * Receives the left, top, right and bottom edges after each layout.
 */
package layout;

/**
 * Told the bounds of each layout pass.
 */
public interface LayoutListener {
    void onLayout(int left, int top, int right, int bottom);
}
