/*
 * The hook InjectableFragmentBase calls to fill in a BandwidthTestDialog.
 */
package app.dialog;

public interface BandwidthTestDialogInjector {

    void inject(BandwidthTestDialog fragment);

}
