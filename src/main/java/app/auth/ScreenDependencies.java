/*
 * Plain holder of the auth screen's collaborators. Every field is public and stays null until the
 * injector assigns it, so reading one before injection gives null. No field is final, so any can
 * be replaced later.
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
 * What the auth screen is given; ScreenInjector writes each field.
 */
public class ScreenDependencies {
    public Preferences preferences;
    public ApiClient apiClient;
    public SchedulerProvider schedulerProvider;
    public Tracker tracker;
    public DataStore dataStore;
    public Router router;
    public Logger logger;
    public SessionStore sessionStore;
    public UseCase useCase;
    public PaymentManager paymentManager;
    public Monitor monitor;
}
