/*
 * Called by ArticleFragmentBase.injectIfNecessary to inject ArticleFragment entry points.
 */
package uk.co.valroro.domain.article;

public interface ArticleFragmentInjector {
    void injectArticleFragment(ArticleFragment.EntryPoint entryPoint);
}
