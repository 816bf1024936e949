/*
 * Sets defaultMode to zero and runs CompatInitializer initialization once.
 */
package view.compat;

public abstract class CompatDefaults {
    public final static int defaultMode;

    static {
        defaultMode = 0;
        CompatInitializer.instance.initialize();
    }
}
