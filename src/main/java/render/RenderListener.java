/*
 * Lifecycle hooks for a renderer; detachment receives a SeekInfo.
 */
package render;

import media.SeekInfo;

/**
 * Told when a renderer is detached from its output and when it is destroyed.
 */
public interface RenderListener {
    void onDetached(SeekInfo binding);

    void onDestroy();
}
