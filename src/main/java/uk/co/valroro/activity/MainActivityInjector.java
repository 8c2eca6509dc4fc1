/*
 * Implemented by a component to field-inject a MainActivity.EntryPoint instance.
 */
package uk.co.valroro.activity;

public interface MainActivityInjector {


    void inject(MainActivity.EntryPoint activity);
}
