/*
 * The fragment component implements this to fill a GroupsFragment's injected dependencies.
 */
package groups;

import uk.co.valroro.domain.groups.GroupsFragment;

/**
 * Interface the fragment's generated component is cast to, so it can inject the fragment once.
 */
public interface GroupsInjector {
    void inject(GroupsFragment fragment);
}
