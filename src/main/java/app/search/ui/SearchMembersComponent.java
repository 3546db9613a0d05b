/*
 * Declares the one method that fills a SearchMembersFragment's injected fields.
 */
package app.search.ui;

import uk.co.valroro.domain.search.SearchMembersFragment;

public interface SearchMembersComponent {
  void injectSearchMembers(SearchMembersFragment fragment);
}
