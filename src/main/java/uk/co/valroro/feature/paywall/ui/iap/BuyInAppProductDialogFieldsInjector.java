/*
 * Static setter that writes the error mapper straight into the dialog's field with no check, so a
 * null argument is stored as null.
 */
package uk.co.valroro.feature.paywall.ui.iap;

import paywall.BillingErrorMapper;

/**
 * Field setter for BuyInAppProductDialog; its injected field is protected, so it is set from this
 * package.
 */
public final class BuyInAppProductDialogFieldsInjector {

    public static void injectPaywallErrorMapper(BuyInAppProductDialog i, BillingErrorMapper paywallErrorMapper) {
        i.paywallErrorMapper = paywallErrorMapper;
    }
}
