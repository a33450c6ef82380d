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
    public Preferences c;
    public ApiClient d;
    public SchedulerProvider e;
    public Tracker f;
    public DataStore g;
    public Router h;
    public Logger i;
    public SessionStore j;
    public UseCase k;
    public PaymentManager l;
    public Monitor m;
}
