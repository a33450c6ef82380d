package s8;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jd.a_2;

import org.reactivestreams.Subscriber;

// Stands in for io.reactivex.Flowable: wraps one and hands each operator on to it.
public class f_2<T> extends Flowable<T> implements a_2<T> {
    private final Flowable<T> source;

    f_2(Flowable<T> source) {
        this.source = source;
    }

    public static <T> f_2<T> p(Callable<? extends a_2<? extends T>> supplier) {
        return new f_2<>(Flowable.<T>defer(supplier));
    }

    public static f_2<Long> R(long initialDelay, long period, TimeUnit unit) {
        return new f_2<>(Flowable.interval(initialDelay, period, unit));
    }

    public static <T> f_2<T> U(T item) {
        return new f_2<>(Flowable.just(item));
    }

    public <R> f_2<R> V(Function<? super T, ? extends R> mapper) {
        return new f_2<>(source.<R>map(mapper));
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }
}
