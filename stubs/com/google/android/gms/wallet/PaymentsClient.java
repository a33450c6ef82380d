package com.google.android.gms.wallet;

// Stands in for play-services-wallet's PaymentsClient (not served); only the type is held.
public class PaymentsClient {
}
