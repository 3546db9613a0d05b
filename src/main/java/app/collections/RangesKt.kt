package app.collections

/**
 * Whether the two ranges share at least one value.
 */
fun overlaps(first: IntRange, second: IntRange): Boolean = first.first <= second.last && second.first <= first.last
