package s8;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;

// Stands in for io.reactivex.Completable: wraps one and hands each operator on to it.
public class b_2 extends Completable {
    private final Completable source;

    b_2(Completable source) {
        this.source = source;
    }

    public static b_2 h() {
        return new b_2(Completable.complete());
    }

    public static b_2 q(Action action) {
        return new b_2(Completable.fromAction(action));
    }

    public b_2 m(Action onComplete) {
        return new b_2(source.doOnComplete(onComplete));
    }

    public b_2 e(CompletableSource next) {
        return new b_2(source.andThen(next));
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }
}
