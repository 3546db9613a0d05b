package observer;

import java.util.Arrays;

import exceptions.CompositeException;
import exceptions.Exceptions;
import exceptions.OnCompletedFailedException;
import exceptions.OnErrorFailedException;
import exceptions.OnErrorNotImplementedException;
import exceptions.UnsubscribeFailedException;

import plugins.ErrorHooks;

import reactive.Subscriber;

/**
 * Wraps a {@link Subscriber} so that onNext, onError and onCompleted follow the observer contract:
 * nothing is delivered to the wrapped subscriber after a terminal event, and failures of the
 * wrapped subscriber are reported and followed by unsubscription.
 *
 * @param <T>
 *            Value type of the actual Observer.
 */
public class SafeObserver<T> extends Subscriber<T> {
    /** The actual Observer. */
    public final Subscriber<? super T> downstream;
    /** Set once a terminal event has been delivered; later events are dropped. */
    public boolean terminated = false;
    /**
     * Constructs a new <code>SafeObserver</code>.
     *
     * @param downstream
     *            The actual Observer.
     */
    public SafeObserver(Subscriber<? super T> downstream) {
        // The wrapped subscriber is also handed to the superclass constructor, as well as kept in
        // downstream.
        super(downstream);
        this.downstream = downstream;
    }

    /**
     * Fatal errors are rethrown. Otherwise only the first terminal event is passed on to
     * the downstream; later calls are ignored.
     */
    @Override
    public void onError(Throwable e) {
        // Fatal errors are rethrown before the terminated check, so they escape even after a
        // terminal event.
        Exceptions.throwIfFatal(e);
        if (!terminated) {
            // The flag is set before delivery, so an onError or onCompleted made from inside the
            // downstream's onError is dropped.
            terminated = true;
            notifyErrorSafely(e);
        }
    }

    /**
     * Delivers completion once, then unsubscribes.
     * <ul>
     * <li>If <code>onCompleted</code> throws, <code>unsubscribe</code> is still called before the
     * exception is thrown.</li>
     * <li>If that call to <code>unsubscribe</code> throws, the resulting {@link UnsubscribeFailedException}
     * replaces the original exception.</li>
     * </ul>
     */
    @Override
    public void onCompleted() {
        if (!terminated) {
            // The flag is set before calling downstream, so a re-entrant terminal call is ignored.
            terminated = true;
            try {
                downstream.onCompleted();
            } catch (Throwable t) {
                // Fatal throwables skip the hook and the wrapping, but the finally block still
                // unsubscribes.
                Exceptions.throwIfFatal(t);
                ErrorHooks.onError(t);
                throw new OnCompletedFailedException(t.getMessage(), t);
            } finally {
                try {
                    // This runs whether onCompleted returned or threw. An exception thrown here
                    // replaces the pending OnCompletedFailedException.
                    unsubscribe();
                } catch (Throwable t2) {
                    ErrorHooks.onError(t2);
                    throw new UnsubscribeFailedException(t2.getMessage(), t2);
                }
            }
        }
    }

    /**
     * Passes the value on unless a terminal event has already been delivered. Anything thrown by the
     * downstream is handed to {@link Exceptions#throwOrReport}.
     */
    @Override
    public void onNext(T t) {
        try {
            if (!terminated) {
                downstream.onNext(t);
            }
        } catch (Throwable e) {
            // The check and the delivery sit inside the try, so any downstream failure goes to
            // throwOrReport together with this subscriber.
            Exceptions.throwOrReport(e, this);
        }
    }

    /**
     * Handles uncaught errors.
     * <ol>
     * <li>A best attempt is made to notify the wrapped subscriber's <code>onError</code> method so that it can handle the error.</li>
     * <li>Afterwards, or if <code>onError</code> throws, an attempt is made to unsubscribe.</li>
     * <li>If <code>onError</code> or unsubscribing fails, the failures are thrown together, wrapped in a
     * {@link CompositeException}.</li>
     * </ol>
     *
     * @param e
     *            Throwable that should cause <code>onError</code> to be called
     */
    public void notifyErrorSafely(final Throwable e) {
        // The hook sees the error before the downstream does, even when the downstream handles it
        // without throwing.
        ErrorHooks.onError(e);
        try {
            downstream.onError(e);
        } catch (final Throwable ee) {
            // This is rethrown as-is, without a second hook call. If unsubscribing fails, the
            // composite holds e and eee but not ee.
            if (ee instanceof OnErrorNotImplementedException) {
                try {
                    unsubscribe();
                } catch (final Throwable eee) {
                    ErrorHooks.onError(eee);
                    throw new RuntimeException("Observer.onError not implemented and error while unsubscribing.",
                            new CompositeException(
                                    Arrays.asList(e, eee)));
                }
                throw (OnErrorNotImplementedException) ee;
            }
            ErrorHooks.onError(ee);
            try {
                unsubscribe();
            } catch (final Throwable eee) {
                ErrorHooks.onError(eee);
                throw new OnErrorFailedException(
                        "Error occurred when trying to propagate error to Observer.onError and during unsubscription.",
                        new CompositeException(
                                Arrays.asList(e, ee, eee)));
            }
            // The composite keeps the order: the original error first, then the downstream's
            // failure.
            throw new OnErrorFailedException("Error occurred when trying to propagate error to Observer.onError",
                    new CompositeException(
                            Arrays.asList(e, ee)));
        }
        try {
            unsubscribe();
        } catch (RuntimeException e2) {
            ErrorHooks.onError(e2);
            throw new OnErrorFailedException(e2);
        }
    }
}
