/*
 * Runs the visit and logger codes end to end against the in-memory server. One install makes a
 * baby and copies a code from its drawer menu. new_install then wipes the saved files and
 * in-process state, so the same process acts as a second phone with a new anonymous user, and that
 * user enters the code on the visit screen. Checks after clicks wait through idle_until or
 * wait_screen, and server records change only inside synchronized(server).
 */
package cn.ralnelor.wnn8

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Picks an item of the drawer menu the user has now (the active drawer's NavigationView). */
fun AppHarness.menu(act: MainActivity, id: Int) {
    val dl = act.dl_nav_active
    // first throws when no child is a NavigationView, so a missing drawer fails the test at once.
    val nv = (0 until dl.childCount).map { dl.getChildAt(it) }.first { it is NavigationView } as NavigationView
    assertNotNull("menu item not in the active drawer", nv.menu.findItem(id))
    // Idling the main looper lets the screen switch the item starts run before the caller looks.
    nv.menu.performIdentifierAction(id, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens a code screen from the menu, presses its copy button and returns what landed on the clipboard. */
fun AppHarness.copied_code(act: MainActivity, mi: Int, btn: Int): String {
    // Empty text goes on first, so a copy button that does nothing returns "" rather than an
    // earlier code.
    act.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", ""))
    menu(act, mi)
    click(act.findViewById(btn))
    return clipboard(act)
}

/** The same app on a second phone: no saved files, a new process's state, a new anonymous user. */
fun AppHarness.new_install(): MainActivity {
    // With both files deleted, first_start finds no saved uuid and registers another user, so the
    // server then holds two users.
    global.uuid_file.f.delete()
    global.cf.f.delete()
    global.back_stack.clear()
    global.cur_bid = 0
    return first_start()
}

/** The visit screen, reached from the add-or-visit screen, with a code entered. */
fun AppHarness.enter_code(act: MainActivity, code: String): FragVisitBaby {
    val vb = global.frag_visit_baby as FragVisitBaby
    // Clicks the visit button only when the visit screen is not already shown; after a refused
    // code it stays, and wrong_codes_are_refused enters its second code there.
    if (screen(act) !== vb) click(act.findViewById(R.id.btn_visit_baby))
    wait_screen(act, vb)
    vb.et_visit_baby_input.setText(code)
    click(vb.btn_visit_baby_ok)
    return vb
}

/**
 * Only the children the RecyclerView has laid out, so callers poll with idle_until until the list
 * is drawn.
 */
fun rows(vb: FragVisitBaby) = (0 until vb.rv_baby.childCount).map { vb.rv_baby.getChildAt(it) }

fun names(vb: FragVisitBaby) = rows(vb).map { it.findViewById<TextView>(R.id.tv_li_baby_name).text.toString() }

@RunWith(RobolectricTestRunner::class)
class VisitTest : AppHarness() {
    @Test
    fun visit_code_is_the_babys_and_copied() {
        val act = first_start()
        add_baby(act, "Tom")
        val code = copied_code(act, R.id.mi_visit_code_display, R.id.btn_copy_visit_code)
        assertEquals("访客码:\r\n$code", act.findViewById<TextView>(R.id.tv_visit_code).text.toString())
        val bid = synchronized(server) { server.babies.keys.single() }
        // Reverses the copy: the base32 text back to a number, then client_pub_xor_codec back to
        // the bid the server made.
        assertEquals(bid, global.client_pub_xor_codec.decode(global.b32_coder.decode(code)))
    }

    @Test
    fun visitor_opens_lists_and_removes_a_visit() {
        val a = first_start()
        add_baby(a, "Tom")
        val code = copied_code(a, R.id.mi_visit_code_display, R.id.btn_copy_visit_code)
        val b = new_install()
        val vb = enter_code(b, code)
        wait_home(b, "Tom")
        val home = global.frag_baby_home as FragBabyHome
        // A visitor gets the visitor drawer and no add-log button.
        assertSame(b.dl_nav_visitor, b.dl_nav_active)
        assertEquals(View.INVISIBLE, home.btn_add_log.visibility)

        menu(b, R.id.mi_visit_baby)
        idle_until("the visited baby listed") { screen(b) === vb && names(vb) == listOf("Tom") }
        click(rows(vb)[0].findViewById(R.id.btn_li_visit_baby))
        wait_home(b, "Tom")

        menu(b, R.id.mi_visit_baby)
        idle_until("the visited baby listed") { screen(b) === vb && names(vb) == listOf("Tom") }
        click(rows(vb)[0].findViewById(R.id.iv_li_delete_visitlog))
        // The positive button of the confirmation sends the removal; this was the only visit, so
        // the server's list ends empty.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        idle_until("the visit removed") { names(vb).isEmpty() }
        assertEquals(0, synchronized(server) { server.visits.size })
    }

    @Test
    fun logger_code_lets_a_second_user_log() {
        val a = first_start()
        add_baby(a, "Tom")
        val code = copied_code(a, R.id.mi_logger_code_display, R.id.btn_copy_logger_code)
        assertEquals("记录码:\r\n$code", a.findViewById<TextView>(R.id.tv_logger_code).text.toString())
        val b = new_install()
        enter_code(b, code)
        wait_home(b, "Tom")
        val home = global.frag_baby_home as FragBabyHome
        assertEquals(View.VISIBLE, home.btn_add_log.visibility)
        click(home.btn_add_log)
        val al = global.frag_add_log as FragAddLog
        wait_screen(b, al)
        click(al.btn_pee)
        click(al.btn_submit)
        wait_home(b, "Tom")
        // global.uid now belongs to the second user, so the creator shows the log went in under
        // the logger right.
        assertEquals(global.uid, synchronized(server) { server.logs.values.single().creator })
    }

    @Test
    fun expired_trial_shows_expiry_and_visit_screen() {
        val a = first_start()
        add_baby(a, "Tom")
        // The server turns a trial baby TRIAL_EXPIRED once now >= expire_time, so a minute in the
        // past makes the next launch see it expired.
        synchronized(server) { server.babies.values.single().expire_time = System.currentTimeMillis() / 1000 - 60 }
        val a2 = launch()
        idle_until("the expiry message on the visit screen") {
            screen(a2) === global.frag_visit_baby && dialog_text(a2) == "宝贝使用期限已到，请联系客服购买使用时长"
        }
    }

    @Test
    fun wrong_codes_are_refused() {
        val a = first_start()
        add_baby(a, "Tom")
        val code = copied_code(a, R.id.mi_logger_code_display, R.id.btn_copy_logger_code)
        val b = new_install()
        val vb = enter_code(b, "QQQQQQ")
        idle_until("visit refused") { ShadowToast.getTextOfLatestToast() == gst.g(ST.visit_baby_fail) }
        ShadowToast.reset()
        // Keeps the part before the dash and replaces the rest: the right baby with a wrong mask,
        // which the server's ADD_LOGGER refuses, so loggers keeps only the owner.
        enter_code(b, code.substringBefore("-") + "-QQQQQQ")
        idle_until("logger refused") { ShadowToast.getTextOfLatestToast() == gst.g(ST.visit_baby_fail) }
        assertSame(vb, screen(b))
        synchronized(server) { server.babies.values.single().let { assertEquals(setOf(it.owner), it.loggers) } }
    }
}
