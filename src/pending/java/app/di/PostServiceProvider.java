package app.di;

import df.a_2;

import hh.Retrofit;

import app.posts.service.PostService;

import ud.Preconditions;

public final class PostServiceProvider implements a_2 {
  public static PostService provide(AppModule module, Retrofit retrofit) {
    // Builds the posts API from the shared Retrofit instance.
    return Preconditions.c(module.providePostsService( retrofit));
  }
  
}
