/*
 * The fragment base casts its component to this and injects once.
 */
package uk.co.valroro.domain.groupInfo;

public interface GroupInfoInjector {
    void inject(GroupInfoFragment.EntryPoint entryPoint);
}
