package app.di;

import df.a_2;

import hh.Retrofit;

import membership.MembershipApi;

import ud.Preconditions;

public final class MembershipApiProvider implements a_2 {
  public static MembershipApi provide(AppModule module, Retrofit retrofit) {
    // The module method is provideMembersService, although the returned type is MembershipApi.
    return Preconditions.c(module.provideMembersService( retrofit));
  }
  
}
