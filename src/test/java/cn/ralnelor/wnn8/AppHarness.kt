package cn.ralnelor.wnn8

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.WnnServer

/**
 * The host's part for every test: the server stand-in up, the app's server setting pointed at it,
 * MainActivity launched as Android would, and the main looper idled while the worker threads talk
 * to the server.
 */
open class AppHarness {
    lateinit var server: WnnServer

    @Before
    fun host_up() {
        server = WnnServer()
        global.server_ip = "127.0.0.1"
        global.server_port = server.start()
        // the app keeps its state in process-wide objects: a new process starts them empty
        global.back_stack.clear()
        global.cur_bid = 0
        global.cur_log_filter = 0
        global.app_action = global.APP_ACTION.none
        logic_layer.sdata = SessionData(0, 0, 0)
        Supplier.logs.clear()
        Supplier.vb_logs.clear()
        BreedActionRegistry.cbam.clear()
    }

    @After
    fun host_down() {
        server.stop()
    }

    /** The last launch's controller, for a test that pauses, turns or recreates the activity. */
    lateinit var ctl: ActivityController<MainActivity>

    fun launch_controller() = Robolectric.buildActivity(MainActivity::class.java).setup().also { ctl = it }

    fun launch(): MainActivity = launch_controller().get()

    fun idle_until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun screen(act: MainActivity): Fragment? = act.supportFragmentManager.findFragmentById(R.id.fl_fragment)

    fun wait_screen(act: MainActivity, frag: Fragment) =
        idle_until("screen ${frag.javaClass.simpleName}") { screen(act) === frag && frag.isResumed }

    /** First start: the anonymous user is registered and the add-or-visit screen shows. */
    fun first_start(): MainActivity {
        val act = launch()
        wait_screen(act, global.frag_add_or_visit_baby)
        return act
    }

    fun title(act: MainActivity) = act.findViewById<TextView>(R.id.tv_title).text.toString()

    fun wait_home(act: MainActivity, name: String) =
        idle_until("home of $name") { screen(act) === global.frag_baby_home && title(act) == name }

    /** A start with a saved session the server does not know: the login-or-register screen. */
    fun start_refused(): MainActivity {
        global.init(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toString())
        global.back_stack.clear()
        global.cur_bid = 0 // a new process's state
        global.cf.save_all(77, 1, 0)
        val act = launch()
        wait_screen(act, global.frag_login_or_reg)
        assertEquals("欢迎来到喂奶奶!", title(act))
        assertEquals("", dialog_text(act)) // the connecting dialog is gone
        return act
    }

    /** The add-or-visit screen's button, or the menu elsewhere → FragAddBaby → the new baby's home. */
    fun add_baby(act: MainActivity, name: String) {
        if (screen(act) === global.frag_add_or_visit_baby) click(act.findViewById(R.id.btn_add_baby)) else menu(act, R.id.mi_add_baby)
        val f = global.frag_add_baby as FragAddBaby
        wait_screen(act, f)
        f.et_babyname.setText(name)
        click(f.btn_submit)
        wait_home(act, name)
    }

    fun dialog_text(act: MainActivity): String =
        if (act.info_dlg.isShowing) act.info_dlg.findViewById<TextView>(R.id.tv_info_dlg).text.toString() else ""

    fun clipboard(act: MainActivity): String =
        act.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /** Every text a user sees on the current screen, in layout order. */
    fun texts(v: View): List<String> {
        if (v.visibility != View.VISIBLE) return listOf()
        if (v is TextView) return listOf(v.text.toString())
        if (v is ViewGroup) return (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        return listOf()
    }

    fun type(v: View, id: Int, s: String) = v.findViewById<TextView>(id).setText(s)

    /** From the login-or-register screen: the login form filled and sent; returns the form. */
    fun log_in(act: MainActivity, username: String, password: String): View {
        click(act.findViewById(R.id.btn_login))
        wait_screen(act, global.frag_login)
        val v = global.frag_login.requireView()
        type(v, R.id.et_username, username)
        type(v, R.id.et_password, password)
        click(v.findViewById(R.id.btn_submit))
        return v
    }

    fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
