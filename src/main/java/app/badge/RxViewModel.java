/*
 * An activity base that tracks RxJava 2 disposables and RxJava 1 subscriptions, so disposeAll can
 * release both together.
 */
package app.badge;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class RxViewModel extends AppCompatActivity {

    public CompositeDisposable disposables = new CompositeDisposable();
    public final List<Subscription> subscriptions = new ArrayList<>();

    public void disposeAll() {
        disposables.dispose();
        // A disposed CompositeDisposable disposes anything added to it later straight away, so a
        // fresh one is created for reuse.
        disposables = new CompositeDisposable();
        for (Subscription sub : subscriptions) {
            sub.unsubscribe();
        }
        subscriptions.clear();
    }

    public <T> void subscribe(Observable<T> observable, rx.functions.Action1<T> onNext, rx.functions.Action1<Throwable> onError) {
        // Errors go to onError; the returned Subscription is kept so disposeAll can unsubscribe
        // it, and it stays in the list until then.
        subscriptions.add(observable.subscribe(onNext, onError));
    }

}
