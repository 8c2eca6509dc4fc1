/*
 * The hook InjectablePostSettingsFragmentBase calls to fill in the settings dialog.
 */
package app.dialog;

public interface PostSettingsDialogInjector {

    void inject(PostSettingsDialogFragment fragment);

}
