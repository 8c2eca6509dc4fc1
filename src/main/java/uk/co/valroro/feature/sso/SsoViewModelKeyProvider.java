package uk.co.valroro.feature.sso;

public final class SsoViewModelKeyProvider implements if_.a_2 {
  public static String getViewModelKey() {
    // The key is computed from the class name string, so renaming the class changes it.
    return ce.b_2.c(SsoViewModelClassName.getViewModelClassName());
  }
}
