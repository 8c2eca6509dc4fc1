/*
 * HiltMembersDirectoryFragment casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.members.directory;

public interface MembersDirectoryFragmentInjector {
  void inject(MembersDirectoryFragment.EntryPoint entryPoint);
}
