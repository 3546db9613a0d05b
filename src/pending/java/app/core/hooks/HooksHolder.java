/*
 * Keeps one shared hooks object; getHooks returns whatever object the instance field currently
 * holds.
 */
package app.core.hooks;

public class HooksHolder extends PassThroughHooks {

    public static HooksHolder instance = new HooksHolder();

    public static PassThroughHooks getHooks() {
        return instance;
    }
}
