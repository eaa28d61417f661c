/*
 * Drives the account screens end to end through MainActivity against WnnServer. Registration must
 * check the form and report a taken name and a refused sign-up, then let a new user add a baby.
 * Login must refuse a wrong password, then reach the baby's home, and a later launch must reuse
 * the saved session. Each test seeds server users under the server's lock and starts from the
 * login-or-register screen via start_refused. Replies arrive on worker threads, so every check
 * waits with idle_until instead of asserting at once.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.WnnServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppHarness() {
    /**
     * Reads the form's alert only while it is visible, so a hidden alert that still holds old text
     * counts as the empty string the assertions compare against.
     */
    fun alert(v: View) = v.findViewById<TextView>(R.id.tv_alert).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    @Test
    fun register_checks_the_form_and_the_name_then_the_new_user_adds_a_baby() {
        // A user already holding taken_1 makes the later availability check report that name as
        // existing; the seed is written under the server's lock, as every server map touched by
        // the tests is.
        synchronized(server) { server.users[999] = WnnServer.User(999, null, "taken_1", "secret1", null, null) }
        val act = start_refused()
        click(act.findViewById(R.id.btn_reguser))
        wait_screen(act, global.frag_reg_user)
        val v = global.frag_reg_user.requireView()
        type(v, R.id.et_username, "ab c")
        assertEquals(gst.g(ST.username_wrong_format), alert(v))
        type(v, R.id.et_password, "12 456")
        type(v, R.id.et_password_repeat, "123456")
        click(v.findViewById(R.id.btn_submit))
        // All three faults show at once, joined by CRLF in this order: name format, password
        // format (the space in "12 456"), then the repeat mismatch.
        assertEquals(listOf(ST.username_wrong_format, ST.pwd_wrong_format, ST.pwd_repeat_not_match)
            .joinToString("\r\n") { gst.g(it)!! }, alert(v))
        // a taken name: the availability check a second after the last edit says so
        type(v, R.id.et_username, "taken_1")
        // Both clocks are moved past the one-second delay: the sleep moves wall time, and idleFor
        // runs the main looper's tasks posted up to 1100 ms ahead.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        idle_until("the name check") { alert(v) == "用户名已存在，换一个吧" }
        type(v, R.id.et_password, "secret1")
        type(v, R.id.et_password_repeat, "secret1")
        click(v.findViewById(R.id.btn_submit))
        // taken_1 is still in the username field, so the server refuses this registration.
        idle_until("the refused registration") { alert(v) == "注册用户失败" }
        // Only the name changes; the passwords typed before still match, so this submit goes
        // through to the add-or-visit screen.
        type(v, R.id.et_username, "mama_li")
        click(v.findViewById(R.id.btn_submit))
        wait_screen(act, global.frag_add_or_visit_baby)
        add_baby(act, "Mia")
        // The new baby is checked on the server by its owner's uid, not only on screen.
        synchronized(server) {
            val u = server.users.values.single { it.username == "mama_li" }
            assertEquals(listOf("Mia"), server.babies.values.filter { it.owner == u.uid }.map { it.name })
        }
    }

    @Test
    fun login_refuses_a_wrong_password_then_shows_the_home_and_the_next_start_uses_the_session() {
        synchronized(server) {
            val u = WnnServer.User(999, null, "papa_li", "secret1", null, null)
            server.users[999] = u
            val now = System.currentTimeMillis() / 1000
            // Baby 2999 is owned by user 999 and becomes that user's default_bid, so a successful
            // login opens its home titled Leo.
            server.babies[2999] = WnnServer.Baby(2999, 999, "Leo", 0, now, now + 1000, WnnServer.baby_status.TRIAL, 5)
            u.default_bid = 2999
        }
        val act = start_refused()
        val v = log_in(act, "papa_li", "wrong12")
        idle_until("the failure alert") { alert(v) == "登录失败" }
        type(v, R.id.et_password, "secret1")
        click(v.findViewById(R.id.btn_submit))
        wait_screen(act, global.frag_baby_home)
        idle_until("the baby's name as title") { title(act) == "Leo" }
        act.finish()

        // Clearing the back stack mirrors a new process, whose process-wide state starts empty;
        // the session saved by the login then lets the second launch skip the login screens.
        global.back_stack.clear()
        val next = launch()
        wait_screen(next, global.frag_baby_home)
        idle_until("the baby's name as title") { title(next) == "Leo" }
    }
}
