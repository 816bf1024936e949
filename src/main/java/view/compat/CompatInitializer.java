/*
 * A single, eagerly created instance whose initialize has an empty body.
 */
package view.compat;

/**
 * Run once, when CompatDefaults is first read. Nothing here needs setting up yet.
 */
public final class CompatInitializer {
    public static final CompatInitializer instance = new CompatInitializer();

    public void initialize() {
    }
}
