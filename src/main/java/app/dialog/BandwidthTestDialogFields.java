/*
 * Assigns the BandwidthSubject that injection supplies to a dialog's connectionTester field.
 */
package app.dialog;

import bandwidth.BandwidthSubject;

public final class BandwidthTestDialogFields {
    public static void injectConnectionTester(BandwidthTestDialog bandwidthTestDialog, BandwidthSubject connectionTester) {
        bandwidthTestDialog.connectionTester = connectionTester;
    }
}
