/*
 * Declares the one call that injects the post-on-wall fragment's members.
 */
package uk.co.valroro.domain.wall.addpost;

public interface PostOnWallInjector {
  void inject(PostOnWallFragment.EntryPoint arg);
}
