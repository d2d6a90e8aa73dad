/*
 * Builds the catalogs that the app's pickers show. The fixed lists cover effects, filters, loop
 * effects and colors, along with a default music track and a default emoji path. An emoji
 * collection is read from a bundled JSON asset, and music genres and country playlists are parsed
 * with Gson from remote-config JSON. Remote songs become MusicItem entries, with album art hidden
 * for explicit or blocked titles. No state is shared: each method returns a new list, and
 * mapCountrySpecificGenre alone changes an argument, inserting country entries into a genre list
 * shaped like the one getDeezerGenrePlaylist returns.
 */
package co.talvovel.android.data

import android.annotation.SuppressLint
import android.content.Context

import co.talvovel.android.R
import co.talvovel.android.data.models.ColorItem
import co.talvovel.android.data.models.EffectItem
import co.talvovel.android.data.models.FilterItem
import co.talvovel.android.data.models.ImageItem
import co.talvovel.android.data.models.LoopEffectItem
import co.talvovel.android.data.models.MusicItem
import co.talvovel.android.data.models.deezer.DeezerCountryHolder
import co.talvovel.android.data.models.deezer.DeezerCountryPlaylist
import co.talvovel.android.data.models.deezer.DeezerGenre
import co.talvovel.android.data.models.deezer.DeezerGenreHolder
import co.talvovel.android.data.models.deezer.DeezerSong
import co.talvovel.android.views.record.LoopEffectType

import com.google.gson.Gson

import app.util.FileUtils
import app.util.GeneralUtils
import app.util.CameraUtils
import app.util.RemoteConfigValues

import app.media.CrashReporter
import app.media.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.effects.EffectType
import app.effects.FilterType

object DataGenerator {

    /**
     * Tag for the Logger calls made while reading the emoji asset.
     */
    private const val TAG = "DataGen"

    /**
     * Returns one ColorItem per color in the array resource tied to the effect. COLOR_POP and
     * COLORS each read their own array, and every other effect type gets an empty list. The
     * identity comparison works because enum constants are single instances.
     */
    @kotlin.jvm.JvmStatic
    fun getColorItemListBasedOnEffectType(
        context: Context?,
        mEffectType: EffectType
    ): List<ColorItem> {
        val list: MutableList<ColorItem> = ArrayList<ColorItem>()
        if (mEffectType === EffectType.COLOR_POP) {
            val colors: IntArray =
                GeneralUtils.parseColorArray(context, R.array.effect_pop_colors_list)
            for (color in colors) {
                list.add(ColorItem(color))
            }
        } else if (mEffectType === EffectType.COLORS) {
            val colors: IntArray =
                GeneralUtils.parseColorArray(context, R.array.effect_colors_list)
            for (color in colors) {
                list.add(ColorItem(color))
            }
        }
        return list
    }


    /**
     * Reads the country playlist JSON from remote config and maps it through DeezerCountryHolder.
     * Any exception thrown while parsing or reading the playlist is sent to CrashReporter and
     * replaced by an empty list, so callers see an empty result rather than a failure.
     */
    @kotlin.jvm.JvmStatic
    fun getCountryPlaylistCollection(): ArrayList<DeezerCountryPlaylist> {
        val json: String? = RemoteConfigValues.INSTANCE.getMusicCountryCatList()
        return try {
            val mappedData: DeezerCountryHolder =
                Gson().fromJson(json, DeezerCountryHolder::class.java)
            mappedData.getPlaylist()
        } catch (e: java.lang.Exception) {
            CrashReporter.recordException(e)
            ArrayList()
        }
    }


    /**
     * Follows the same pattern as getCountryPlaylistCollection, but for the genre JSON. On failure
     * it returns a new empty ArrayList. The mutable return type lets the result go straight into
     * mapCountrySpecificGenre, which inserts into it.
     */
    @kotlin.jvm.JvmStatic
    fun getDeezerGenrePlaylist(): MutableList<DeezerGenre> {
        val json: String? = RemoteConfigValues.INSTANCE.getMusicCatList()
        return try {
            val mappedData: DeezerGenreHolder =
                Gson().fromJson(json, DeezerGenreHolder::class.java)
            mappedData.getList()
        } catch (e: java.lang.Exception) {
            CrashReporter.recordException(e)
            ArrayList()
        }
    }


    /**
     * Resolves the default emoji image path through FileUtils from fixed name and id arguments.
     * Unlike getEmojiCollectionFromAsset, it does not check whether the file exists.
     */
    @kotlin.jvm.JvmStatic
    fun getDefaultEmojiImagePath(context: Context?): String {
        return FileUtils.getEmojiImagePath(context, "u1F602", "E26")
    }

    /**
     * Fallback track with a fixed id, name and mood, whose local path comes from FileUtils. No
     * remote URL, artist or album art is set.
     */
    @kotlin.jvm.JvmStatic
    fun getDefaultMusic(context: Context?): MusicItem {
        val item = MusicItem()
        item.id = "n_h1"
        item.name = "Lit"
        item.mood = "Happy"
        item.path = FileUtils.getMusicFilePath(context)
        return item
    }

    /**
     * Effect picker entries in display order, starting with NONE. Each entry pairs the effect's
     * internal name and localized label with an icon and the effect type. FOCUS and STROBE pass an
     * extra true argument that the other entries omit.
     */
    @kotlin.jvm.JvmStatic
    fun getEffectsList(context: Context?): List<EffectItem> {
        val list: MutableList<EffectItem> = ArrayList()
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.NONE),
                GeneralUtils.getEffectLabel(context, EffectType.NONE), R.drawable.ic_filter_none,
                EffectType.NONE
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.FOCUS),
                GeneralUtils.getEffectLabel(context, EffectType.FOCUS),
                R.drawable.ic_filter_center_focus, EffectType.FOCUS, true
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.DISCO_COLORS),
                GeneralUtils.getEffectLabel(context, EffectType.DISCO_COLORS),
                R.drawable.ic_filter_disco, EffectType.DISCO_COLORS
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.UNIFORM_ZOOM),
                GeneralUtils.getEffectLabel(context, EffectType.UNIFORM_ZOOM),
                R.drawable.ic_filter_zoom, EffectType.UNIFORM_ZOOM
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.COLOR_POP),
                GeneralUtils.getEffectLabel(context, EffectType.COLOR_POP),
                R.drawable.ic_filter_color_pop, EffectType.COLOR_POP
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.COLOR_FLOW),
                GeneralUtils.getEffectLabel(context, EffectType.COLOR_FLOW),
                R.drawable.ic_filter_color_flow, EffectType.COLOR_FLOW
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.STROBE),
                GeneralUtils.getEffectLabel(context, EffectType.STROBE),
                R.drawable.ic_filter_strobe, EffectType.STROBE, true
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.ROTATE_ZOOM),
                GeneralUtils.getEffectLabel(context, EffectType.ROTATE_ZOOM),
                R.drawable.ic_filter_rotate, EffectType.ROTATE_ZOOM
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.SATURATION),
                GeneralUtils.getEffectLabel(context, EffectType.SATURATION),
                R.drawable.ic_filter_saturation, EffectType.SATURATION
            )
        )
        list.add(
            EffectItem(
                GeneralUtils.getEffectName(EffectType.COLORS),
                GeneralUtils.getEffectLabel(context, EffectType.COLORS),
                R.drawable.ic_filter_colors, EffectType.COLORS
            )
        )
        return list
    }

    /** get emoji collection data from asset files  */
    @kotlin.jvm.JvmStatic
    fun getEmojiCollectionFromAsset(context: Context?): List<ImageItem> {
        var root: JSONObject? = null
        val collectionList: MutableList<ImageItem> = ArrayList()
        // A null or empty asset string skips parsing and logs a warning, leaving the list empty.
        val mInputStr: String? = FileUtils.readAssetAsString(context, "emojicollections.json")
        if (GeneralUtils.isNotEmpty(mInputStr)) {
            try {
                root = JSONObject(mInputStr)
                val mCollectionData: JSONArray = root.getJSONArray("emoji_collection")
                val n: Int = mCollectionData.length()
                // This guard protects the do-while below, which would otherwise call
                // getJSONObject(0) on an empty array and throw.
                if (n > 0) {
                    var i = 0
                    do {
                        // Each entry needs ID, NAME and IMAGE_LINK, because getString throws
                        // JSONException on a missing key. That exception ends parsing, but items
                        // added before the failing entry stay in the list and are still returned.
                        val entry: JSONObject = mCollectionData.getJSONObject(i)
                        val mCollectionItem = ImageItem()
                        mCollectionItem.setId(entry.getString("ID"))
                        mCollectionItem.setName(entry.getString("NAME"))
                        // The stored IMAGE_LINK is appended directly to a fixed base address, with
                        // no separator inserted between them.
                        mCollectionItem.setImageLink(
                            "https://assets.example/emoji" + entry.getString(
                                "IMAGE_LINK"
                            )
                        )
                        collectionList.add(mCollectionItem)
                        i++
                        if (!(i < n)) break
                    } while (true)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger.error(TAG, "Error parsing collection data")
            }
        } else {
            Logger.warn(TAG, "Nothing in collections...")
        }
        // This loop runs even when parsing stopped part-way, so every item that reached the list
        // gets a local path resolved from its name and id. A missing file sets the path to null
        // explicitly, so the item reports no local image.
        for (emjCollectionItem in collectionList) {
            val emoIconPath: String? =
                FileUtils.getEmojiImagePath(context, emjCollectionItem.getName(), emjCollectionItem.getId())
            if (FileUtils.fileExists(emoIconPath)) {
                emjCollectionItem.setImagePath(emoIconPath)
            } else {
                emjCollectionItem.setImagePath(null)
            }
        }
        return collectionList
    }

    /**
     * Filter picker entries in display order, starting with NONE. Each entry pairs a localized
     * label with a sample preview drawable and the filter type.
     */
    @kotlin.jvm.JvmStatic
    fun getFilterList(context: Context?): List<FilterItem> {
        val list: MutableList<FilterItem> = ArrayList()
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.NONE),
                R.drawable.filter_sample_none, FilterType.NONE
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.BLACK_WHITE),
                R.drawable.filter_sample_bw, FilterType.BLACK_WHITE
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.X_PRO),
                R.drawable.filter_sample_pro, FilterType.X_PRO
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.HEFE),
                R.drawable.filter_sample_hefe, FilterType.HEFE
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.HUDSON),
                R.drawable.filter_sample_hudson, FilterType.HUDSON
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.MAYFAIR),
                R.drawable.filter_sample_mayfair, FilterType.MAYFAIR
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.WILLOW),
                R.drawable.filter_sample_willow, FilterType.WILLOW
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.RISE),
                R.drawable.filter_sample_rise, FilterType.RISE
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.AMARO),
                R.drawable.filter_sample_amaro, FilterType.AMARO
            )
        )
        list.add(
            FilterItem(
                GeneralUtils.getFilterLabel(context, FilterType.EARLY_BIRD),
                R.drawable.filter_sample_early_bird, FilterType.EARLY_BIRD
            )
        )
        return list
    }


    /**
     * Returns true when the lowercased title contains either blocked substring. For example,
     * "GRAVEYARD Shift" becomes "graveyard shift" and is blocked. Lowercasing uses the device's
     * default locale.
     */
    @SuppressLint("DefaultLocale")
    private fun isSongBlacklisted(song: DeezerSong): Boolean {
        var isBlacklisted = false
        val selectedSongName: String = song.getTitle().lowercase(java.util.Locale.getDefault())
        if (selectedSongName.contains("secreto")
            || selectedSongName.contains("graveyard")
        ) isBlacklisted = true
        return isBlacklisted
    }


    /**
     * Finds every country playlist whose lowercased code equals currentCountryCode and inserts it
     * into mGenreList as a DeezerGenre. It returns the id of the last match, or -1 when nothing
     * matches or the playlist is empty. Only the item's code is lowercased, so currentCountryCode
     * must already be lowercase: "us" matches an item code "US", but "US" matches nothing. A
     * missing display name becomes "Top " plus the playlist name, and a missing art link falls
     * back to a fixed image.
     */
    @kotlin.jvm.JvmStatic
    @SuppressLint("DefaultLocale")
    fun mapCountrySpecificGenre(
        currentCountryCode: String,
        mGenreList: MutableList<DeezerGenre>,
        countryPlaylist: List<DeezerCountryPlaylist>
    ): Long {
        var countryGenreId: Long = -1
        if (countryPlaylist.isNotEmpty()) {
            for (countryItem: DeezerCountryPlaylist in countryPlaylist) {
                // Playlists without a code are skipped, so they can never match.
                if (countryItem.getCode() != null) {
                    val currentItemCode: String = countryItem.getCode()!!.lowercase(java.util.Locale.getDefault())
                    if (currentItemCode.contentEquals(currentCountryCode)) {
                        val titleName: String = countryItem.getDisplayName()
                            ?: ("Top " + countryItem.getName())
                        val artLink: String = countryItem.getArtLink()
                            ?: "https://e-cdns-images.dzcdn.net/images/misc/15df4502c1c58137dae5bdd1cc6f0251/250x250-000000-80-0-0.jpg"
                        val mappedCountryData = DeezerGenre(countryItem.getId(), titleName, artLink)
                        // Inserting at index 0 puts the country entry ahead of every genre. When
                        // several items match, each is inserted at the front, so the last one
                        // processed ends up first, and its id is the one returned.
                        mGenreList.add(0, mappedCountryData)
                        countryGenreId = mappedCountryData.getId()
                    }
                }
            }
        }
        return countryGenreId
    }


    /**
     * Converts the songs in order, one MusicItem each. Album art is left null when the song has
     * explicit lyrics, a non-zero explicit cover value, or a blocked title; otherwise it takes the
     * album image URL. For example, a clean song titled "Secreto" keeps its name, artist and
     * preview URL but gets no art.
     */
    @kotlin.jvm.JvmStatic
    fun mapDeezerListToMusicItem(songs: ArrayList<DeezerSong>): List<MusicItem> {
        val mMusicList: MutableList<MusicItem> = ArrayList()
        for (song: DeezerSong in songs) {
            val item = MusicItem()
            item.id = song.id.toString()
            item.name = song.getTitle()
            if (song.isExplicitLyrics() || song.getExplicitCover() != 0) {
                item.setAlbumArtURL(null)
            } else {
                if (!isSongBlacklisted(song)) {
                    item.setAlbumArtURL(song.getAlbum().getImageUrl())
                } else {
                    item.setAlbumArtURL(null)
                }
            }
            item.setArtistName(song.getArtist().getName())
            // The explicit flag copies only the lyrics flag. A song hidden for its cover alone
            // still reports explicit as false.
            item.setExplicit(song.isExplicitLyrics())
            item.setRemoteUrl(song.getPreviewUrl())
            mMusicList.add(item)
        }
        return mMusicList
    }


    /**
     * Loop-effect entries in display order. A null context returns an empty list, since every
     * label needs context.getString. GLIDE, SPIRAL and SLACK pass an extra true argument that
     * SEESAW and ECHO omit.
     */
    fun getLoopEffectsList(context: Context?): List<LoopEffectItem> {
        if (context == null) return ArrayList()
        val list: MutableList<LoopEffectItem> = ArrayList()
        list.add(
            LoopEffectItem(
                CameraUtils.getEffectName(LoopEffectType.SEESAW), context.getString(
                    CameraUtils.getEffectLabelRes(
                        LoopEffectType.SEESAW
                    )
                ), R.drawable.ic_loop_seesaw, LoopEffectType.SEESAW
            )
        )
        list.add(
            LoopEffectItem(
                CameraUtils.getEffectName(LoopEffectType.ECHO), context.getString(
                    CameraUtils.getEffectLabelRes(
                        LoopEffectType.ECHO
                    )
                ), R.drawable.ic_loop_echo, LoopEffectType.ECHO
            )
        )
        list.add(
            LoopEffectItem(
                CameraUtils.getEffectName(LoopEffectType.GLIDE), context.getString(
                    CameraUtils.getEffectLabelRes(
                        LoopEffectType.GLIDE
                    )
                ), R.drawable.ic_loop_glide, LoopEffectType.GLIDE, true
            )
        )
        list.add(
            LoopEffectItem(
                CameraUtils.getEffectName(LoopEffectType.SPIRAL), context.getString(
                    CameraUtils.getEffectLabelRes(
                        LoopEffectType.SPIRAL
                    )
                ), R.drawable.ic_loop_spiral, LoopEffectType.SPIRAL, true
            )
        )
        list.add(
            LoopEffectItem(
                CameraUtils.getEffectName(LoopEffectType.SLACK), context.getString(
                    CameraUtils.getEffectLabelRes(
                        LoopEffectType.SLACK
                    )
                ), R.drawable.ic_loop_slack, LoopEffectType.SLACK, true
            )
        )
        return list
    }
}
