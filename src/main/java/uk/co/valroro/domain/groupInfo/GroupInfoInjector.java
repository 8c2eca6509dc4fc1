/*
 * Injection method that the component must implement for GroupInfoFragmentBase's cast to succeed.
 */
package uk.co.valroro.domain.groupInfo;

public interface GroupInfoInjector {
    void inject(GroupInfoFragment.EntryPoint entryPoint);
}
