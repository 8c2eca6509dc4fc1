/*
 * Contract a component implements to inject members into BuyInAppProductDialog.EmptyDialog.
 */
package uk.co.valroro.feature.paywall.ui.iap;

public interface BuyInAppProductDialogInjector {
  void injectBuyInAppProductDialog(
      BuyInAppProductDialog.EmptyDialog buyInAppProductDialog);
}
