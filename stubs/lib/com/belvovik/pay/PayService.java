/*
 * Stand-in for the payment service that charges a reward (discover rewards, answer rewards).
 * Billing is not rebuilt here: nothing is charged and every charge answers unpaid, unless a
 * test's own call has set it to paid.
 */
package com.belvovik.pay;

import android.app.Activity;

public final class PayService {
    private static boolean paid;

    private PayService() {
    }

    /** Charges the amount; true only when the charge went through. */
    public static boolean charge(Activity activity, String amount) {
        return paid;
    }

    /** For tests only: whether the next charges go through. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
