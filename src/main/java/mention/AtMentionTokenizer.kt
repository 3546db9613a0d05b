/*
 * Matches '@', any one printable ASCII character, then one or more characters that are not
 * whitespace and not '@'.
 */
package mention

class AtMentionTokenizer : MentionTokenizer('@') {

  override fun getPattern(): String  {
    return "([$triggerChar][ -~][^$triggerChar\\s]+)"
  }

  override fun getGroupIndex() = 1

}
