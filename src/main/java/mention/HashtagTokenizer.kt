/*
 * Matches '#' and a word character at the line start or after whitespace or '+'; group 2 leaves
 * out that prefix.
 */
package mention

class HashtagTokenizer : MentionTokenizer('#') {

  override fun getPattern(): String {
    return "(^|[\\s+])([$triggerChar]\\w[^$triggerChar\\s]*)"
  }

  override fun getGroupIndex() = 2

}
