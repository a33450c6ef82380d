/*
 * Injection helpers that each write one collaborator into the matching field of a
 * ScreenDependencies instance: router, use case, preferences, API client, tracker, schedulers,
 * payment manager, monitor, session store, data store or logger. The methods share no state and do
 * not depend on one another, so they may run in any order. Whichever call runs last for a given
 * field decides that field's value.
 */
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
 * Plain field setters for ScreenDependencies. Each overwrites without a null check.
 */
public final class ScreenInjector {
    public static void injectRouter(ScreenDependencies screenDependencies, Router router) {
        screenDependencies.router = router;
    }

    public static void injectUseCase(ScreenDependencies screenDependencies, UseCase useCase) {
        screenDependencies.useCase = useCase;
    }

    public static void injectPreferences(ScreenDependencies screenDependencies, Preferences preferences) {
        screenDependencies.preferences = preferences;
    }

    /**
     * The method name and the field name differ here: this sets apiClient, so search by the field
     * name when tracing where the client comes from.
     */
    public static void injectApi(ScreenDependencies screenDependencies, ApiClient apiClient) {
        screenDependencies.apiClient = apiClient;
    }

    public static void injectTracker(ScreenDependencies screenDependencies, Tracker tracker) {
        screenDependencies.tracker = tracker;
    }

    public static void injectScheduler(ScreenDependencies screenDependencies, SchedulerProvider schedulerProvider) {
        screenDependencies.schedulerProvider = schedulerProvider;
    }

    public static void injectPaymentManager(ScreenDependencies screenDependencies, PaymentManager paymentManager) {
        screenDependencies.paymentManager = paymentManager;
    }

    public static void injectMonitor(ScreenDependencies screenDependencies, Monitor monitor) {
        screenDependencies.monitor = monitor;
    }

    public static void injectSession(ScreenDependencies screenDependencies, SessionStore sessionStore) {
        screenDependencies.sessionStore = sessionStore;
    }

    /**
     * Sets dataStore, which is a separate field from the sessionStore written by injectSession.
     */
    public static void injectStore(ScreenDependencies screenDependencies, DataStore dataStore) {
        screenDependencies.dataStore = dataStore;
    }

    public static void injectLogger(ScreenDependencies screenDependencies, Logger logger) {
        screenDependencies.logger = logger;
    }

}
