/*
 * Injection method that the component must implement; InviteFragmentBase casts the component to
 * this type.
 */
package uk.co.valroro.domain.invite;

public interface InviteInjector {
    void inject(InviteFragment.EntryPoint entryPoint);
}
