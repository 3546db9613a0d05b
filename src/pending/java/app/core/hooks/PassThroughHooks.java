/*
 * Hook points that by default hand back their argument unchanged, which lets a subclass wrap or
 * replace subscribers, operators, errors, registrations and sinks. passThroughSource ignores its
 * source argument and returns the sink exactly as given.
 */
package app.core.hooks;

import reactive.Registration;
import reactive.Stream;

public abstract class PassThroughHooks {

    public <T> Stream.Source<T> passThroughSubscriber(Stream.Source<T> subscriber) {
        return subscriber;
    }

    public <T, R> Stream.Operator<? extends R, ? super T> passThroughOperator(Stream.Operator<? extends R, ? super T> operator) {
        return operator;
    }

    public <T> Throwable passThroughError(Throwable e) {
        return e;
    }

    public <T> Registration passThroughSingle(Registration onSubscribe) {
        return onSubscribe;
    }

    public <T> Stream.Source<T> passThroughSource(Stream<? extends T> source, Stream.Source<T> sink) {
        return sink;
    }

}
