/*
 * Static setters that each write one dependency straight into a HostFragment field, so an injector
 * can fill its dispatcher, event bus and view-model provider.
 */
package app.injection2;

import javax.inject.Provider;

import app.account.AccountInfo;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;

public final class BaseFragmentInjections {

    public static void setDispatcher(
            final HostFragment instance, final AccountInfo dispatcher) {
        instance.dispatcher = dispatcher;
    }

    public static void setEventBus(
            final HostFragment instance, final DiscipleEventBus eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * The provider itself is stored, not a value obtained from it.
     */
    public static void setViewModelFactory(
            final HostFragment instance,
            final Provider<AccountActions> viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
