package app.auth;

import analytics.Tracker;

import api.ApiClient;

import monitor.Monitor;

import navigation.Router;

import payment.PaymentManager;

import prefs.Preferences;

import schedulers.SchedulerProvider;

import session.SessionStore;

import storage.DataStore;

import ui.Logger;

import usecase.UseCase;

/**
 * Plain field setters for ScreenDependencies. Each overwrites without a null check, and method
 * names do not always match the stored type: injectLocator stores a PaymentManager.
 */
public final class ScreenInjector {
    public static void injectRouter(ScreenDependencies screenDependencies, Router router) {
        screenDependencies.h = router;
    }

    public static void injectUseCase(ScreenDependencies screenDependencies, UseCase useCase) {
        screenDependencies.k = useCase;
    }

    public static void injectPreferences(ScreenDependencies screenDependencies, Preferences preferences) {
        screenDependencies.c = preferences;
    }

    public static void injectApi(ScreenDependencies screenDependencies, ApiClient apiClient) {
        screenDependencies.d = apiClient;
    }

    public static void injectTracker(ScreenDependencies screenDependencies, Tracker tracker) {
        screenDependencies.f = tracker;
    }

    public static void injectScheduler(ScreenDependencies screenDependencies, SchedulerProvider schedulerProvider) {
        screenDependencies.e = schedulerProvider;
    }

    public static void injectLocator(ScreenDependencies screenDependencies, PaymentManager paymentManager) {
        screenDependencies.l = paymentManager;
    }

    public static void injectMonitor(ScreenDependencies screenDependencies, Monitor monitor) {
        screenDependencies.m = monitor;
    }

    public static void injectSession(ScreenDependencies screenDependencies, SessionStore sessionStore) {
        screenDependencies.j = sessionStore;
    }

    public static void injectStore(ScreenDependencies screenDependencies, DataStore dataStore) {
        screenDependencies.g = dataStore;
    }

    public static void injectLogger(ScreenDependencies screenDependencies, Logger logger) {
        screenDependencies.i = logger;
    }

}
