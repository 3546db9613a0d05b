/*
 * Declares the single call through which the account wall fragment receives its dependencies.
 */
package uk.co.valroro.domain.wall.account;

public interface AccountWallInjector {
  void inject(AccountWallFragmentV2.EntryPoint arg);
}
