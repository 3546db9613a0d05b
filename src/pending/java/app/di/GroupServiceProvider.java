package app.di;

import df.a_2;

import app.groups.api.GroupService;

import hh.Retrofit;

import ud.Preconditions;

public final class GroupServiceProvider implements a_2 {
  public static GroupService provide(AppModule module, Retrofit retrofit) {
    // Builds the groups API from the shared Retrofit instance.
    return Preconditions.c(module.provideGroupsService( retrofit));
  }
  
}
