/*
 * Supplies the fully qualified SSOViewModel class name as a fixed string.
 */
package uk.co.valroro.feature.sso;

public final class SsoViewModelClassName {
  public static String getViewModelClassName() {
    return "uk.co.valroro.feature.sso.SSOViewModel";
  }
}
