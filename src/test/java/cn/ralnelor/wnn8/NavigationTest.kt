/*
 * Walks MainActivity's drawers and back button. The nav button must open whichever DrawerLayout is
 * active, and that changes with the user's role: the logout drawer before any baby, the visitor
 * drawer on a visited baby and the main drawer on an own baby. Each picked menu item must bring
 * its fragment to the screen, and hide_logger must hide the logger-code item. Back must then pop
 * the screens in reverse order down to the first one, where the button hides itself.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.WnnServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppHarness() {
    /** Steps a drawer's slide by hand: Robolectric draws nothing, so nothing calls computeScroll. */
    fun settle(dl: DrawerLayout): Boolean {
        // A second of looper time runs the drawer's pending work, and the single computeScroll
        // then steps the slide; the result tells whether the END drawer ended open, so the helper
        // checks both opening and closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        dl.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        return dl.isDrawerOpen(GravityCompat.END)
    }

    /** The nav button opens the active drawer. */
    fun open_nav(act: MainActivity, dl: DrawerLayout) {
        // Fails at once if the active drawer is not the one the test expects.
        assertSame(dl, act.dl_nav_active)
        click(act.ib_nav)
        assertTrue(settle(dl))
    }

    fun pick(act: MainActivity, nav: NavigationView, id: Int, frag: Fragment) {
        // Runs the item's action as if it were tapped, with no flags.
        nav.menu.performIdentifierAction(id, 0)
        wait_screen(act, frag)
    }

    @Test
    fun nav_button_opens_the_active_menu_its_items_open_their_screens_and_back_walks_the_stack() {
        synchronized(server) {
            val now = System.currentTimeMillis() / 1000
            // Baby 2999 belongs to user 999, not to the user first_start registers, so opening it
            // makes this user a visitor.
            server.babies[2999] = WnnServer.Baby(2999, 999, "Leo", 0, now, now + 1000, WnnServer.baby_status.TRIAL, 5)
        }
        val act = first_start()
        // The first screen has nothing to go back to.
        assertEquals(View.INVISIBLE, act.btn_back.visibility)
        // visitor menu on a visited baby
        open_nav(act, act.dl_nav_logout)
        pick(act, act.nav_drawer_logout, R.id.mi_visit_baby, G.frag_visit_baby)
        // Picking an item also closes the drawer.
        assertFalse(settle(act.dl_nav_logout))
        val vb = G.frag_visit_baby.requireView()
        // The visit code is the base32 text of the codec-encoded bid, the same pairing whose round
        // trip RulesTest checks.
        val code = G.b32_coder.encode(G.client_pub_xor_codec.encode(2999L))
        vb.findViewById<TextView>(R.id.et_visit_baby_input).setText(code)
        click(vb.findViewById(R.id.btn_visit_baby_ok))
        wait_screen(act, G.frag_baby_home)
        // The drawer switches only once the baby's data arrives, so the test waits for it.
        idle_until("the visitor menu") { act.dl_nav_active === act.dl_nav_visitor }
        open_nav(act, act.dl_nav_visitor)
        pick(act, act.nav_drawer_visitor, R.id.mi_visit_code_display, G.frag_visit_code_display)
        // The visit-code screen must show the very code that was typed to visit.
        assertTrue(texts(G.frag_visit_code_display.requireView()).any { code in it })
        // the logger menu on an own baby: each item opens its screen
        pick(act, act.nav_drawer_visitor, R.id.mi_add_baby, G.frag_add_baby)
        // Adding a baby from the visitor drawer gives the user an own baby, so the main drawer
        // becomes the active one.
        val ab = G.frag_add_baby.requireView()
        ab.findViewById<TextView>(R.id.et_babyname).setText("Mia")
        click(ab.findViewById(R.id.btn_submit))
        wait_screen(act, G.frag_baby_home)
        idle_until("the baby's name as title") { title(act) == "Mia" }
        open_nav(act, act.dl_nav)
        // linkedMapOf keeps insertion order, which the expected back walk below depends on.
        val items = linkedMapOf(R.id.mi_add_baby to G.frag_add_baby, R.id.mi_visit_baby to G.frag_visit_baby,
            R.id.mi_change_user to G.frag_change_user, R.id.mi_change_user_code_display to G.frag_change_user_code_display,
            R.id.mi_custom_service to G.frag_custom_service, R.id.mi_visit_code_display to G.frag_visit_code_display,
            R.id.mi_logger_code_display to G.frag_logger_code_display, R.id.mi_refer_code_display to G.frag_refer_code_display)
        for ((id, frag) in items) pick(act, act.nav_drawer, id, frag)
        act.hide_logger()
        assertFalse(act.nav_drawer.menu.findItem(R.id.mi_logger_code_display).isVisible)
        // back walks the stack to the first screen and then hides itself
        val walked = mutableListOf<Fragment>()
        // Presses back until the button hides, recording each screen it reveals.
        while (act.btn_back.visibility == View.VISIBLE) {
            click(act.btn_back)
            walked.add(screen(act)!!)
        }
        // Back from the last picked screen shows the one picked before it, hence all menu screens
        // reversed but the last; then come the home, the visit-code screen, the home again, the
        // visit screen and the first screen.
        assertEquals(items.values.toList().dropLast(1).reversed() + listOf(G.frag_baby_home,
            G.frag_visit_code_display, G.frag_baby_home, G.frag_visit_baby, G.frag_add_or_visit_baby), walked)
    }
}
