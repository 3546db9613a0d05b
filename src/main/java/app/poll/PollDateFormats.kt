/*
 * A shared Joda short date-time formatter, following the default locale, used to print poll end
 * times.
 */
package app.poll

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

val dateFormat: DateTimeFormatter = DateTimeFormat.shortDateTime()
