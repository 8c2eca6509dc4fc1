/*
 * Produces instances of SendRequestError.Factory, the Factory class nested in SendRequestError,
 * which explains the doubled suffix in this class name. It has no dependencies, so create hands
 * out one shared factory from InstanceHolder, while get() and newInstance build a new
 * SendRequestError.Factory on every call.
 */
package uk.co.valroro.disciple.core.repository.friendaccount;

import javax.inject.Provider;

public final class SendRequestError_Factory_Factory implements Provider {
  @Override
  public SendRequestError.Factory get() {
    return newInstance();
  }

  public static SendRequestError_Factory_Factory create() {
    return InstanceHolder.instance();
  }

  public static SendRequestError.Factory newInstance() {
    return new SendRequestError.Factory();
  }

  public static final class InstanceHolder {
    private static final SendRequestError_Factory_Factory INSTANCE = new SendRequestError_Factory_Factory();

    private InstanceHolder() {}

    public static SendRequestError_Factory_Factory instance() {
      return INSTANCE;
    }
  }
}
