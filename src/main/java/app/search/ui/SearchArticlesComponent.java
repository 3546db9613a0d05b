/*
 * Declares the one method that fills a SearchArticlesFragment's injected fields.
 */
package app.search.ui;

import uk.co.valroro.domain.search.SearchArticlesFragment;

public interface SearchArticlesComponent {
  void injectSearchArticles(SearchArticlesFragment fragment);
}
