/*
 * HiltMembersFragment casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.members.list;

public interface MembersFragmentInjector {
  void inject(MembersFragment.EntryPoint entryPoint);
}
