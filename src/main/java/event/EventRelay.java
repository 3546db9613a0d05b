/*
 * Single-method callback that passes one value to a listener.
 */
package event;

/**
 * Hands one value on to whoever listens (a dialog's result to its opener).
 */
public interface EventRelay<T> {
    void call(T value);
}
