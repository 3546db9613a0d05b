/*
 * Declares the one method that fills a SearchFragment's injected fields.
 */
package app.search.ui;

import uk.co.valroro.domain.search.SearchFragment;

public interface SearchComponent {
  void injectSearch(SearchFragment fragment);
}
