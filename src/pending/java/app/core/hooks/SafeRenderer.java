/*
 * Turns a value into a string through the overridable render method. renderSafely catches
 * exceptions from render and returns a fallback name instead, while the default render returns
 * null.
 */
package app.core.hooks;

import errors.ErrorChecks;

public abstract class SafeRenderer {

    public final String renderSafely(Object value) {
        try {
            return render(value);
        } catch (InterruptedException ie) {
            // Catching InterruptedException clears the thread's interrupt status, so it is set
            // again here for callers further up to see.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            ErrorChecks.handle(e);
        }
        // Reached only after a failure; for an Integer value this yields
        // "java.lang.Integer.errorRendering".
        return value.getClass().getName() + ".errorRendering";
    }

    public String render(Object value) throws InterruptedException {
        return null;
    }

    public void notifyError(Throwable t) {
    }

}
