package app.archive

import android.app.Application
import androidx.preference.PreferenceManager
import archive.ArchiveItem
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import uk.co.valroro.disciple.core.kernel.serialization.DateTimeSerializer
import uk.co.valroro.disciple.core.kernel.serialization.LocalDateSerializer
import uk.co.valroro.disciple.core.kernel.serialization.LocalTimeSerializer

/**
 * Archive lists are stored as JSON strings in the default shared preferences, and each is keyed by
 * a prefix plus the caller's key. Loaded items with no premium status are read as free.
 */
internal class ArchiveCache(application: Application) {

    /**
     * The preferences used to store and load archive items.
     */
    private val preferences =
        PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * The GSON instance used to serialize and deserialize the cached items.
     *
     * We register a [LocalDateSerializer], [LocalTimeSerializer] and [DateTimeSerializer] to
     * handle the Joda [LocalDate], [LocalTime] and [DateTime] values.
     */
    private val gson =
        GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, LocalDateSerializer())
            .registerTypeAdapter(LocalTime::class.java, LocalTimeSerializer())
            .registerTypeAdapter(DateTime::class.java, DateTimeSerializer())
            .create()

    /**
     * Gives the archive item the free premium status if it has no premium status.
     *
     * @return The new modified archive item, if it did not have a premium status, the same otherwise.
     */
    private fun ArchiveItem.withDefaultPaywall(): ArchiveItem =
        if (this.premiumStatus == null) this.copy(
            premiumStatus = ArchiveItem.PremiumStatus.Free
        ) else this


    /**
     * Loads the archive items cached in storage with the supplied [key]. If no items were
     * cached, it returns an empty list.
     *
     * @param key The key name defining this cached list.
     *
     * @return The list containing the archive items.
     */
    fun loadItems(key: String): List<ArchiveItem> =
        gson.fromJson<List<ArchiveItem>>(
            preferences.getString(
                "$ARCHIVE_ITEMS$key",
                "[]"
            ),
            object : TypeToken<List<ArchiveItem>>() {}.type
        )
            .map { it.withDefaultPaywall() }


    /**
     * Saves the given archive item ([archveItem]) with the supplied [keyName].
     *
     * @param keyName The key name defining this cached item.
     */
    fun saveItem(archveItem: ArchiveItem, keyName: String?) =
        gson.toJson(archveItem)
            .let { preferences.edit().putString("$ARCHIVE_ITEM$keyName", it).apply() }

    /**
     * Saves the given archive items ([archiveItems]) with the supplied [key].
     *
     * @param key The key name defining this cached list.
     */
    fun saveItems(archiveItems: List<ArchiveItem>, key: String) =
        gson.toJson(archiveItems)
            .let { preferences.edit().putString("$ARCHIVE_ITEMS$key", it).apply() }

    /**
     * The two prefixes keep a single item and a list under separate entries even when the caller's
     * key is the same. A null keyName in saveItem becomes the text "null" inside the key.
     */
    companion object {
        /**
         * Prefix for lists. The "[]" default in loadItems makes a key that was never saved load as
         * an empty list rather than null.
         */
        private const val ARCHIVE_ITEMS = "ARCHIVE_ITEMS"
        /**
         * Prefix for single items. loadItems never reads this prefix, so items saved here come
         * back only through other reads of the same key.
         */
        private const val ARCHIVE_ITEM = "ARCHIVE_ITEM"
    }
}
