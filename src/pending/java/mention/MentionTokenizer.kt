package mention

abstract class MentionTokenizer(val triggerChar: Char) : be.q_2<ad.c_2, AtMentionSearch> {

  override fun a(source: be.m_2<ad.c_2>): be.m_2<AtMentionSearch> {
    return source.K {
      // When the first value is greater than the second, the search window starts one character
      // earlier.
      val start = if (it.a() > it.b()) it.c() - 1 else it.c()
      // The window reaches from start to the third value plus the larger of the first two values.
      val space = IntRange(start, it.c() + Math.max(it.a(), it.b()))
      findMatch(it.d(), space)?.let { be.m_2.Z(it) } ?: be.m_2.Z(AtMentionSearch.EMPTY)
    }
  }

  abstract fun getPattern(): String

  abstract fun getGroupIndex(): Int

  private fun findMatch(sequence: CharSequence, range: IntRange): AtMentionSearch? {
    // A window with equal ends is treated as having no match, so the result is null.
    if (range.first == range.last) {
      return null
    }
    // Returns the first match whose group overlaps the window; a missing group counts as no
    // overlap.
    return Regex(getPattern())
        .findAll(sequence)
        .firstOrNull { m ->
          m.groups.size > getGroupIndex() &&
              m.groups[getGroupIndex()]
                  ?.let { it.range }
                  ?.let { app.collections.overlaps(it, range) } ?: false
        }
        ?.let { m ->
          AtMentionSearch(
              m.groups[getGroupIndex()]!!.value,
              m.groups[getGroupIndex()]!!.range.first,
              m.groups[getGroupIndex()]!!.value.contains(' ')
          )
        }

  }

  companion object
}
