/*
 * Called by FriendsPagerFragmentBase.inject to inject FriendsPagerFragment entry points.
 */
package uk.co.valroro.domain.friendsandfollowers;

public interface FriendsPagerFragmentInjector {
    void injectFriendsPager(FriendsPagerFragment.EntryPoint entryPoint);
}
