/*
 * A component implementing this fills a SimpleFriendsListFragment's injected dependencies through
 * one call.
 */
package friends;

/**
 * Interface the list's generated component is cast to, so it can inject the list once.
 */
public interface FriendsListFragmentInjector {
    void inject(FriendsListFragment.SimpleFriendsListFragment fragment);
}
