package app.di;

import df.a_2;

import app.members.MembersGateway;

import membership.MembershipApi;

import ud.Preconditions;

public final class MembersGatewayProvider implements a_2 {
  public static MembersGateway provide(AppModule module, MembershipApi membershipApi) {
    // The module method is provideMembersRepository, although the returned type is MembersGateway.
    return Preconditions.c(module.provideMembersRepository( membershipApi));
  }
  
}
