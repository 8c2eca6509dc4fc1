/*
 * Implemented by a component to field-inject a StartupActivity.EntryPoint instance.
 */
package uk.co.valroro.activity;

public interface StartupActivityInjector {


    void inject(StartupActivity.EntryPoint activity);

}
