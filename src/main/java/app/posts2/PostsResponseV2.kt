/*
 * One page of wall posts, with a nullable cursor for the next page.
 */
package app.posts2

data class PostsResponseV2(val posts: List<WallPost>, val nextPage: String?)
