/*
 * Returns the MembersGateway from the module's provideMembersRepository given the MembershipApi,
 * throwing NullPointerException on null.
 */
package app.di;


import app.members.MembersGateway;

import membership.MembershipApi;

import dagger.internal.Preconditions;

public final class MembersGatewayProvider {
  public static MembersGateway provide(AppModule module, MembershipApi membershipApi) {
    return Preconditions.checkNotNullFromProvides(module.provideMembersRepository( membershipApi));
  }
  
}
