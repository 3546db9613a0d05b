/*
 * Passes the GroupService to the module's provideGroupsRepository and returns the GroupRepository,
 * throwing NullPointerException on null.
 */
package app.di;


import app.groups.GroupRepository;

import app.groups.api.GroupService;

import dagger.internal.Preconditions;

public final class GroupRepositoryProvider {
  public static GroupRepository provide(AppModule module, GroupService groupsService) {
    return Preconditions.checkNotNullFromProvides(module.provideGroupsRepository( groupsService));
  }
  
}
