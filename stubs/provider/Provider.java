package provider;

// Stands in for javax.inject.Provider.
public interface Provider<T> extends javax.inject.Provider<T> {
}
