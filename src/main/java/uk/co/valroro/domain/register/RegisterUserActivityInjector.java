/*
 * HiltRegisterUserActivity casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.register;

public interface RegisterUserActivityInjector {
  void inject(RegisterUserActivity.EntryPoint entryPoint);
}
