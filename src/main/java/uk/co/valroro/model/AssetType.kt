package uk.co.valroro.model

/**
 * What comments belong to; the name is the path segment of the comments calls.
 */
enum class AssetType { posts, files }
