/*
 * The fragment base casts its component to this and injects once.
 */
package uk.co.valroro.domain.members.list;

public interface MembersFragmentInjector {
    void inject(MembersFragment.EntryPoint entryPoint);
}
