/*
 * Declares the one call that injects the menu fragment.
 */
package uk.co.valroro.fragment;

public interface MenuFragmentInjector {
  void inject(MenuFragment.EntryPoint arg);
}
