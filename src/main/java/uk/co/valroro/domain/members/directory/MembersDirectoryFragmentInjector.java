/*
 * Injection call that the fragment base makes once through its component.
 */
package uk.co.valroro.domain.members.directory;

public interface MembersDirectoryFragmentInjector {
    void inject(MembersDirectoryFragment.EntryPoint entryPoint);
}
