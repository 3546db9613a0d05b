package app.di;

import df.a_2;

import app.groups.GroupRepository;

import app.groups.api.GroupService;

import ud.Preconditions;

public final class GroupRepositoryProvider implements a_2 {
  public static GroupRepository provide(AppModule module, GroupService groupsService) {
    // The module method is provideGroupsRepository, plural, for a single GroupRepository.
    return Preconditions.c(module.provideGroupsRepository( groupsService));
  }
  
}
