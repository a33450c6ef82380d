package s9;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

// Stands in for io.reactivex.subjects.BehaviorSubject (final, so wrapped): an Observer that
// callers can also observe.
public class b_2<T> extends Observable<T> implements Observer<T> {
    private final BehaviorSubject<T> subject;

    private b_2(BehaviorSubject<T> subject) {
        this.subject = subject;
    }

    public static <T> b_2<T> j0() {
        return new b_2<>(BehaviorSubject.<T>create());
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        subject.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        subject.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }
}
