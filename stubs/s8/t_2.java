package s8;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

// Stands in for io.reactivex.Single: wraps one and hands each operator on to it.
public class t_2<T> extends Single<T> {
    private final Single<T> source;

    t_2(Single<T> source) {
        this.source = source;
    }

    public static <T> t_2<T> n(Callable<? extends T> callable) {
        return new t_2<>(Single.<T>fromCallable(callable));
    }

    public static <T> t_2<T> p(T item) {
        return new t_2<>(Single.just(item));
    }

    public static <T> t_2<T> i(Throwable error) {
        return new t_2<>(Single.<T>error(error));
    }

    public static <T> f_2<T> r(Iterable<? extends SingleSource<? extends T>> sources) {
        return new f_2<>(Single.merge(sources));
    }

    public <R> t_2<R> q(Function<? super T, ? extends R> mapper) {
        return new t_2<>(source.<R>map(mapper));
    }

    public t_2<T> l(Consumer<? super T> onSuccess) {
        return new t_2<>(source.doOnSuccess(onSuccess));
    }

    public b_2 o() {
        return new b_2(source.ignoreElement());
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
