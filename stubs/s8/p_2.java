package s8;

import io.reactivex.ObservableSource;

// Stands in for io.reactivex.ObservableSource.
public interface p_2<T> extends ObservableSource<T> {
}
