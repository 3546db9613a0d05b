/*
 * Two inject overloads, one per search fragment, chosen by the argument's type.
 */
package mention

/**
 * Injects the mention chooser's search lists; the fragment component implements it.
 */
interface MentionSearchInjector {
    fun inject(fragment: UserSearchFragment)

    fun inject(fragment: HashtagSearchFragment)
}
