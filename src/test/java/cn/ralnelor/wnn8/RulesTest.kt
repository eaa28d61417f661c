/*
 * Checks app rules with Robolectric, mostly without going through the screens. Every layout named
 * in the source must inflate under both themes, and the themes' primary colours must differ
 * enough. Other checks: the visit-code codec with base32 round-trips; log parts survive their
 * string form and filter by id; BinTextView holds at most five parts; the socket readers rebuild
 * values that arrive one byte at a time. ArcBgView's arc must end where its span ends, rice must
 * carry the staple category, and string_check must refuse a list of punctuation.
 */
package cn.ralnelor.wnn8

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppHarness() {
    /**
     * Resolves a theme attribute to its final data, following references, and fails if the theme
     * lacks it.
     */
    fun color(t: Resources.Theme, attr: Int): Int {
        val v = TypedValue()
        assertTrue("attr $attr unresolved", t.resolveAttribute(attr, v, true))
        return v.data
    }

    /**
     * Sum of the absolute differences of the red, green and blue bytes, alpha ignored, from 0 to
     * 765; white against black gives 765.
     */
    fun dist(a: Int, b: Int) = listOf(16, 8, 0).sumOf { abs((a shr it and 255) - (b shr it and 255)) }

    @Test
    fun every_layout_the_code_names_inflates_in_both_themes() {
        val act = first_start()
        // Scans the app's Kotlin sources, relative to the directory the test runs in, for R.layout
        // names, so a new layout is covered without being listed.
        val names = File("src/main/java").walk().filter { it.extension == "kt" }
            .flatMap { Regex("""R\.layout\.(\w+)""").findAll(it.readText()).map { m -> m.groupValues[1] } }
            .toSortedSet()
        // Guards against a scan that quietly finds nothing, such as one run from another working
        // directory.
        assertTrue(names.size >= 20)
        // A fresh theme with each style applied, so every layout inflates as under that theme
        // without restarting the activity.
        val primaries = listOf(R.style.Theme_Wnn8, R.style.Theme_boy_Wnn8).map { style ->
            val ctx = ContextThemeWrapper(act, act.resources.newTheme().apply { applyStyle(style, true) })
            for (name in names) {
                // Reflection maps the name to its generated id; an unknown name throws here.
                val id = R.layout::class.java.getField(name).getInt(null)
                try { LayoutInflater.from(ctx).inflate(id, FrameLayout(ctx), false) }
                catch (e: Exception) { throw AssertionError("$name in ${act.resources.getResourceEntryName(style)}", e) }
            }
            val pri = color(ctx.theme, R.attr.colorPrimary)
            // On-primary must be far from primary and the focus variant clearly apart from it;
            // both thresholds are on dist's 0 to 765 scale.
            assertTrue(dist(pri, color(ctx.theme, R.attr.colorOnPrimary)) > 200)
            assertTrue(dist(pri, color(ctx.theme, R.attr.colorPrimaryFocus)) > 60)
            pri
        }
        // The two themes' primaries must differ by more than 100.
        assertTrue(dist(primaries[0], primaries[1]) > 100)
    }

    @Test
    fun visit_code_survives_codec_and_base32() {
        val codec = global.client_pub_xor_codec
        assertTrue(codec.encode(2001L) < 0) // an ordinary bid gives a negative codec output
        // A small bid, 1, a large positive and Long.MAX_VALUE, so negative codec outputs and the
        // highest bits pass through base32 both ways.
        for (bid in listOf(2001L, 1L, 4_000_000_000_000_000_000L, Long.MAX_VALUE)) {
            val code = global.b32_coder.encode(codec.encode(bid))
            assertEquals(bid, codec.decode(global.b32_coder.decode(code)))
        }
    }

    @Test
    fun log_parts_survive_the_string_and_the_filter_keeps_listed_ids() {
        // Holds a repeated act id 1, a large id and a negative quantity; order and repeats must
        // survive the trip.
        val parts = arrayListOf(LogPart(1, 120), LogPart(7, 0), LogPart(10000, -3), LogPart(1, 60))
        val s = global.encode_log_parts_to_string(parts)
        val back = global.data_string_to_logpart(s)
        assertEquals(parts.map { it.act_id to it.quan }, back.map { it.act_id to it.quan })
        // The filter keeps only parts whose act_id is listed, in their original order and with
        // repeats.
        val only = global.data_string_to_logpart(s, arrayListOf<Short>(1, 10000))
        assertEquals(listOf<Pair<Short, Short>>(1.toShort() to 120, 10000.toShort() to -3, 1.toShort() to 60),
            only.map { it.act_id to it.quan })
        // An empty list encodes to a string that decodes back to no parts.
        assertEquals(0, global.data_string_to_logpart(global.encode_log_parts_to_string(arrayListOf())).size)
    }

    @Test
    fun bin_text_view_keeps_five_parts_and_removes_the_last_match() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val btv = BinTextView(act, TextView(act))
        for (i in 1..5) btv.add(i.toShort(), (i * 10).toShort())
        // A sixth add is refused with a toast, and the first five stay.
        btv.add(6, 60)
        assertEquals("添加记录失败", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<Short>(1, 2, 3, 4, 5), btv.parts.map { it.act_id })
        // Removing an id that is not there changes nothing.
        btv.remove(9) // none matches
        btv.remove(2)
        // With a second 3 added, remove(3) drops the later one, so 3 with 30 keeps its place.
        btv.add(3, 99)
        btv.remove(3)
        assertEquals(listOf<Pair<Short, Short>>(1.toShort() to 10, 3.toShort() to 30, 4.toShort() to 40,
            5.toShort() to 50), btv.parts.map { it.act_id to it.quan })
    }

    @Test
    fun socket_values_split_across_reads_are_read_whole() {
        val name = "小米粒".toByteArray()
        // 20 bytes cover the int 4, short 2, long 8, char 2 and length int 4, then the name's
        // UTF-8 bytes, all little-endian.
        val bb = ByteBuffer.allocate(20 + name.size).order(ByteOrder.LITTLE_ENDIAN)
        bb.putInt(-7).putShort(300).putLong(1L shl 40).putChar('喂').putInt(name.size).put(name)
        val src = ByteArrayInputStream(bb.array())
        val ins = object : InputStream() { // one byte a read, as a slow network may hand them over
            override fun read() = src.read()
            // Capping each bulk read at one byte forces every reader to loop until its value is
            // complete.
            override fun read(b: ByteArray, off: Int, len: Int) = src.read(b, off, minOf(len, 1))
        }
        assertEquals(-7, AuxFun.get_int_socket_data(ins))
        assertEquals(300.toShort(), AuxFun.get_short_socket_data(ins))
        assertEquals(1L shl 40, AuxFun.get_long_socket_data(ins))
        assertEquals('喂', AuxFun.get_char_socket_data(ins))
        // The string is read as a length int, then that many bytes.
        assertEquals("小米粒", AuxFun.get_string_socket_data(ins))
    }

    @Test
    fun arc_ends_at_the_far_end_of_its_span() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val v = ArcBgView(act, null)
        val can = Canvas(Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888))
        v.layout(0, 0, 360, 120)
        v.draw(can) // a draw reads the density
        // The returned end point, rounded to two decimals, must be (100, 100).
        val end = v.draw_shadowed_arc2(can, 80f, 0f, 100f, 100f, 0f, Color.GRAY, 3)
        assertEquals(listOf(100f, 100f), listOf(end.x, end.y).map { Math.round(it * 100) / 100f })
    }

    @Test
    fun staple_foods_carry_the_staple_food_category() {
        // Looked up by the enum ordinal as a Short, the same id form that log parts carry.
        val rice = BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.rice.ordinal.toShort())!!
        assertEquals("主食", rice.cat.name)
    }

    @Test
    fun string_check_refuses_forbidden_characters() {
        assertTrue(global.string_check("小米粒 Ann_2"))
        // Each listed character is tried between two letters; the check above shows that letters,
        // digits, CJK characters, space and underscore pass.
        for (c in "+='\"[]{}!@#$%^&*()`~/?,<>.") assertFalse("$c", global.string_check("a${c}b"))
    }
}
