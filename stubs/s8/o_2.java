package s8;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

// Stands in for io.reactivex.Observable: wraps one and hands each operator on to it.
public class o_2<T> extends Observable<T> implements p_2<T> {
    private final Observable<T> source;

    o_2(Observable<T> source) {
        this.source = source;
    }

    public static <T> o_2<T> p(Callable<? extends p_2<? extends T>> supplier) {
        return new o_2<>(Observable.<T>defer(supplier));
    }

    public static <T> o_2<T> O(T item) {
        return new o_2<>(Observable.just(item));
    }

    public static <T> o_2<T> L(Callable<? extends T> callable) {
        return new o_2<>(Observable.<T>fromCallable(callable));
    }

    public o_2<T> q(long timeout, TimeUnit unit) {
        return new o_2<>(source.timeout(timeout, unit));
    }

    public o_2<T> a0(Scheduler scheduler) {
        return new o_2<>(source.subscribeOn(scheduler));
    }

    public o_2<T> S(Scheduler scheduler) {
        return new o_2<>(source.observeOn(scheduler));
    }

    public <R> o_2<R> Q(Function<? super T, ? extends R> mapper) {
        return new o_2<>(source.<R>map(mapper));
    }

    public void d(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
