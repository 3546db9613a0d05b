/*
 * Lists the three media kinds a post item can carry: image, GIF, video.
 */
package app.posts2

enum class MediaType2 {
  IMAGE, GIF, VIDEO
}
