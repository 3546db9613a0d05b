package app.di;

import app.comments.CommentService;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class CommentServiceProvider implements a_2 {
  public static CommentService provide(AppModule module, Retrofit retrofit) {
    // Builds the comments API from the shared Retrofit instance.
    return Preconditions.c(module.provideCommentsService( retrofit));
  }
  
}
