/*
 * Declares the one injection call for the immersive wall pager fragment.
 */
package uk.co.valroro.domain.wall.immersive;

public interface WallPagerImmersiveInjector {
  void inject(WallPagerImmersiveFragment.EntryPoint arg);
}
