/*
 * Holds an optional pair of strings as error, null by default.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import kotlin.Pair as m_2

class ChangeDisplayNameResponseDto(val error: m_2<String, String>? = null)
