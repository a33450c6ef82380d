package factory;

import provider.Provider;

// Stands in for Dagger's dagger.internal.Factory.
public interface Factory<T> extends Provider<T> {
}
