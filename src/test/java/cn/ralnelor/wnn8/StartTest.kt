package cn.ralnelor.wnn8

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.WnnServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppHarness() {
    fun assert_add_or_visit(act: MainActivity) {
        assertEquals("喂奶奶!", title(act))
        assertEquals(listOf("创建宝贝", "访问宝贝"), texts(screen(act)!!.requireView()))
    }

    @After
    fun a_day_is_a_day() { global.greeting_msg_interval = 24 * 60 * 60 * 1000 }

    @Test
    fun first_start_registers_and_shows_change_user_code() {
        // the server waits while we look at the connecting dialog
        val act = synchronized(server) {
            launch().also { assertEquals("正在连接服务器...", dialog_text(it)) }
        }
        wait_screen(act, global.frag_add_or_visit_baby)
        val u = synchronized(server) { server.users.values.single() }
        assertEquals(u.uuid, global.uuid)
        val code = logic_layer.gen_change_user_code(u.uuid!!)
        idle_until("the change-user code") { dialog_text(act).contains(code) }
        assertEquals(code, clipboard(act))
        assert_add_or_visit(act)
    }

    @Test
    fun returning_start_logs_in_with_saved_uuid_and_greets_once_a_day() {
        first_start()
        val uid = synchronized(server) { server.users.values.single().uid }
        global.uuid = java.util.UUID(0, 0) // a new process knows only the files
        global.uid = 0

        val act2 = launch()
        wait_screen(act2, global.frag_add_or_visit_baby)
        idle_until("the greeting") { dialog_text(act2) == server.greeting_msg }
        assertEquals(uid, global.uid)
        assertEquals(1, synchronized(server) { server.users.size }) // logged in, not registered again
        assert_add_or_visit(act2)

        val act3 = launch() // the same day: no greeting again
        wait_screen(act3, global.frag_add_or_visit_baby)
        assertEquals("", dialog_text(act3))
        global.greeting_msg_interval = 0 // a day later
        val act4 = launch()
        wait_screen(act4, global.frag_add_or_visit_baby)
        idle_until("the greeting the next day") { dialog_text(act4) == server.greeting_msg }

        synchronized(server) {
            val now = System.currentTimeMillis() / 1000
            val b = WnnServer.Baby(2001, uid, "小米粒", 0, now, now + WnnServer.TRIAL_SECONDS,
                WnnServer.baby_status.TRIAL, 77)
            server.babies[b.bid] = b
            server.users[uid]!!.default_bid = b.bid
        }
        val ctl = launch_controller()
        val act5 = ctl.get()
        wait_home(act5, "小米粒")
        // turning the phone keeps this activity, its screen and its title
        val c = act5.resources.configuration
        val land = Configuration(c).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
            screenWidthDp = c.screenHeightDp; screenHeightDp = c.screenWidthDp
        }
        assertSame(act5, ctl.configurationChange(land).get())
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, act5.resources.configuration.orientation)
        wait_home(act5, "小米粒")
        // with a filter chosen, the activity is made anew from its saved state: the start runs again
        (global.frag_baby_home as FragBabyHome).sp_filter.setSelection(1)
        idle_until("the filter") { global.cur_log_filter == 1 }
        val act6 = synchronized(server) { ctl.recreate().get() }
        val end = System.currentTimeMillis() + 20000 // logged in again: the home waits for the main thread
        while (global.cur_frag !== global.frag_baby_home && System.currentTimeMillis() < end) Thread.sleep(5)
        // the new home lays out its filter while the server holds back its logs
        synchronized(server) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        wait_home(act6, "小米粒")
        click(act6.btn_back) // back to the filter chosen before, and no screen of the old activity behind it
        assertEquals(listOf(1, View.INVISIBLE), listOf(global.cur_log_filter, act6.btn_back.visibility))
    }
}
