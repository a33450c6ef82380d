package jd;

import org.reactivestreams.Publisher;

// Stands in for org.reactivestreams.Publisher.
public interface a_2<T> extends Publisher<T> {
}
