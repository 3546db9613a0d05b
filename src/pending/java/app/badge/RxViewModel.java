package app.badge;

import base.BaseActivity;

import disposal.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import reactive.Observable;
import reactive.Subscription;

/**
 * Tracks disposables and subscriptions so that all of them can be released with one call.
 */
public class RxViewModel extends BaseActivity {

    public CompositeDisposable disposables = new CompositeDisposable();
    public final List<Subscription> subscriptions = new ArrayList<>();

    public void disposeAll() {
        disposables.dispose();
        // A fresh container replaces the disposed one, so later additions are tracked instead of
        // going into a container that is already disposed.
        disposables = new CompositeDisposable();
        for (Subscription sub : subscriptions) {
            sub.unsubscribe();
        }
        // Clearing drops the references so a second call does not unsubscribe them again.
        subscriptions.clear();
    }

    public <T> void subscribe(Observable<T> observable, callbacks.EventRelay<T> onNext, callbacks.EventRelay<Throwable> onError) {
        // The subscription is kept so that disposeAll can cancel it.
        subscriptions.add(observable.subscribe(onNext, onError));
    }

}
