/*
 * Checks the code screens reached from the menu. The change-user code must decode to the user's
 * UUID, and when typed into another session it must switch to that user, while a malformed code is
 * refused. The customer-service screen shows the server's message and copies the part after the
 * colon. The refer code is fetched and shown only for a paid baby. Codes are base32 text over
 * client_pub_xor_codec, and every copy is checked through the clipboard.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.WnnServer
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class CodesTest : AppHarness() {
    private fun text(act: MainActivity, id: Int) = act.findViewById<TextView>(id).text.toString()

    @Test
    fun change_user_code_is_the_users_and_copied() {
        val act = first_start()
        val code = copied_code(act, R.id.mi_change_user_code_display, R.id.btn_copy_change_user_code)
        assertEquals("切换码:\r\n$code", text(act, R.id.tv_change_user_code))
        // The code is two base32 groups split at '-', each decoded to a Long; the first is the
        // UUID's low half and the second its high half, as UUID(hi, lo) takes the most significant
        // half first.
        val (lo, hi) = code.split("-").map { global.client_pub_xor_codec.decode(global.b32_coder.decode(it)) }
        assertEquals(synchronized(server) { server.users.values.single().uuid }, UUID(hi, lo))
    }

    @Test
    fun change_user_logs_in_as_that_user() {
        synchronized(server) { server.users[999] = WnnServer.User(999, null, "papa_li", "secret1", null, null) }
        val a = first_start()
        add_baby(a, "Tom")
        val uid_a = global.uid
        val code = copied_code(a, R.id.mi_change_user_code_display, R.id.btn_copy_change_user_code)
        // another phone, logged in with a username: its saved session must not win over the code
        val b = start_refused()
        log_in(b, "papa_li", "secret1")
        wait_screen(b, global.frag_add_or_visit_baby)
        menu(b, R.id.mi_change_user)
        val cu = global.frag_change_user as FragChangeUser
        cu.et_change_user_code.setText(code)
        click(cu.btn_change_user_ok)
        // The code decides: the home shows Tom and global.uid is the first user's, not papa_li's.
        wait_home(b, "Tom")
        assertEquals(uid_a, global.uid)
    }

    @Test
    fun malformed_change_user_code_is_refused() {
        val act = first_start()
        val uid = global.uid
        menu(act, R.id.mi_change_user)
        val cu = global.frag_change_user as FragChangeUser
        cu.et_change_user_code.setText("EZNSFY3RL4P3L")
        click(cu.btn_change_user_ok)
        // The code is refused on the device with a toast, and the current uid does not change.
        assertEquals("切换码格式错误", ShadowToast.getTextOfLatestToast())
        assertEquals(uid, global.uid)
    }

    @Test
    fun custom_service_shows_message_and_copies_id() {
        // Set before launch, so the screen's request returns this message.
        server.cs_msg = "客服微信:wx_help_9"
        val act = first_start()
        menu(act, R.id.mi_custom_service)
        assertEquals("客服微信:wx_help_9", text(act, R.id.tv_msg))
        click(act.findViewById(R.id.btn_copy_cs_wechat_id))
        assertEquals("wx_help_9", clipboard(act))
    }

    @Test
    fun refer_code_only_for_a_paid_baby() {
        val a = first_start()
        add_baby(a, "Tom")
        synchronized(server) {
            server.users.values.single().refer_amount = 12
            // The server marks the baby REGGED and sets refer_amount; the relaunch below is what
            // brings that status into the app.
            server.babies.values.single().status = WnnServer.baby_status.REGGED
        }
        val a2 = launch()
        wait_home(a2, "Tom")
        menu(a2, R.id.mi_refer_code_display)
        // A lambda, so the code is read under the lock each time it is compared.
        val code = { synchronized(server) { server.users.values.single().refer_code } }
        idle_until("the refer code and amount") {
            text(a2, R.id.tv_refer_amount) == "推荐所得:12元" && text(a2, R.id.tv_refer_code) == "推荐码:\r\n${code()}"
        }
        click(a2.findViewById(R.id.btn_copy_refer_code))
        assertEquals(code(), clipboard(a2))

        add_baby(a2, "Amy") // on trial: the screen fetches nothing and shows the placeholder
        menu(a2, R.id.mi_refer_code_display)
        Thread.sleep(500) // the answer to a request it should not make would be in by now
        shadowOf(Looper.getMainLooper()).idle()
        // With no fetch the screen keeps xxxx, and the copy button copies it as it stands.
        assertEquals("推荐码:\r\nxxxx", text(a2, R.id.tv_refer_code))
        assertFalse(text(a2, R.id.tv_refer_amount).contains("12"))
        click(a2.findViewById(R.id.btn_copy_refer_code))
        assertEquals("xxxx", clipboard(a2))
    }
}
