package ru.taximaster.taxophone.provider.client_info_provider.models;

/**
 * The stand-in for a missing client: every flag false, id 0.
 */
public class DefaultClientInfo extends ClientInfo {
}
