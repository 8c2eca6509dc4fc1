/*
 * Contract for a component that injects dependencies into the application entry point.
 */
package uk.co.valroro.application;

public interface ApplicationInjector {
  abstract void inject(DiscipleApplication.EntryPoint entryPoint);
}
