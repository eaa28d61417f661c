/*
 * Hosts the app's single activity: it builds every screen object up front, swaps them into one
 * fragment container, and keeps its own back stack of screens paired with their log filter.
 * Start-up shows a blocking message dialog and hands the server handshake to a worker thread. Its
 * result comes back through on_client_init_fin, which starts a session-key login, a uuid login or
 * a registration, and each of those ends in its own _fin method that picks the first screen. All
 * these steps share one message dialog through G.info_dlg_message, and the _roui variants let code
 * off the UI thread drive it. Three drawer menus live in the layout, and dl_nav_active names the
 * one that the nav button, back handling and menu selection act on.
 */
package cn.ralnelor.wnn8

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView

/**
 * Most views and dialog parts below are lateinit and assigned in onCreate; reading one before that
 * throws UninitializedPropertyAccessException.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Visible only while global.back_stack has entries; check_back_stack brings its visibility
     * back in step after every push, pop or clear.
     */
    lateinit var btn_back: Button

    lateinit var info_dlg: Dialog
    lateinit var tv_info_dlg: TextView
    lateinit var btn_info_dlg_ok: Button

    lateinit var dl_nav_active: DrawerLayout // 当前激活的侧边导航菜单，有多个
    /**
     * Each of the three drawer layouts is wired by init_dl_nav in onCreate, but only the one held
     * in dl_nav_active is opened or closed by the nav button, back handling and menu selection.
     */
    lateinit var dl_nav: DrawerLayout
    lateinit var dl_nav_logout: DrawerLayout
    lateinit var dl_nav_visitor: DrawerLayout

    /**
     * Target of every replace in loadFragment; it is raised above the drawers again whenever one
     * closes.
     */
    lateinit var fl_fragment: FrameLayout

    lateinit var ib_nav: ImageButton

    lateinit var nav_drawer: NavigationView
    lateinit var nav_drawer_logout: NavigationView
    lateinit var nav_drawer_visitor: NavigationView

    lateinit var tv_test: TextView

    lateinit var mi_change_baby: MenuItem

    lateinit var btn0: Button

    enum class InfoDlgStyle {
        block,
        nonblock
    }

    /**
     * Callable from any thread: the whole body is posted with runOnUiThread, so the text change,
     * the refresh and the showing check all run on the UI thread. The dialog is opened only when
     * it is not already showing, so repeated calls just refresh its text.
     */
    fun show_connnecting_roui(){
        runOnUiThread {
            G.info_dlg_message = "正在连接服务器..."
            update_info_dlg()
            if(!info_dlg.isShowing){
                show_info_dlg(InfoDlgStyle.nonblock)
            }
        }
    }

    fun update_title(title: String){
        global.title = title
        var tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = global.title
    }

    /**
     * Only the close event is handled. Bringing fl_fragment to the front undoes the bringToFront
     * done on the drawer when the nav button opens it, so the fragment views draw on top and take
     * touches again.
     */
    fun init_dl_nav(dl_nav: DrawerLayout){
        dl_nav.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }
            override fun onDrawerOpened(drawerView: View) {
            }
            override fun onDrawerClosed(drawerView: View) {
                fl_fragment.bringToFront()
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    /**
     * A new popup is built and shown on each call. Being focusable, it takes touches, and any
     * touch on its content dismisses it and consumes the event by returning true.
     */
    fun show_popup(){
        val inflater: LayoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView: View = inflater.inflate(R.layout.popup_test, null)
        val popupWindow = PopupWindow(
            contentView,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            true
        )
        // the parent lends its window token, so it must be a view already on screen
        popupWindow.showAtLocation(
                window.decorView,
                Gravity.CENTER,
                0,
                0
            )
        contentView.setOnTouchListener(OnTouchListener { v, event ->
            popupWindow.dismiss()
            true
        })
    }

    /**
     * Shared by all three navigation views. An item id that matches none of the branches loads
     * nothing but still resets the filter and closes the active drawer.
     */
    fun init_nav_drawer(nav_drawer: NavigationView){
        nav_drawer.setNavigationItemSelectedListener{ item ->
            runOnUiThread {
                if(G.cur_bid != 0L){
                    G.cur_log_filter = 0
                    (G.frag_baby_home as FragBabyHome).change_filter_sel()
                }
            }
            if(item.itemId == R.id.mi_add_baby){
                loadFragment(global.frag_add_baby)
            }else if(item.itemId == R.id.mi_logger_code_display){
                loadFragment(G.frag_logger_code_display)
            }else if(item.itemId == R.id.mi_visit_baby){
                loadFragment(G.frag_visit_baby)
            }else if(item.itemId == R.id.mi_change_user){
                loadFragment(G.frag_change_user)
            }else if(item.itemId == R.id.mi_visit_code_display){
                loadFragment(G.frag_visit_code_display)
            }else if(item.itemId == R.id.mi_change_user_code_display){
                loadFragment(G.frag_change_user_code_display)
            }else if(item.itemId == R.id.mi_custom_service){
                loadFragment(G.frag_custom_service)
            }else if(item.itemId == R.id.mi_refer_code_display){
                loadFragment(G.frag_refer_code_display)
            }
            dl_nav_active.closeDrawer(GravityCompat.END)
            // Returning false leaves the tapped item unmarked as selected in the drawer.
            false
        }
    }

    /**
     * These three only repoint dl_nav_active; they neither open, close nor show a drawer.
     */
    fun change_to_dl_nav_logout(){
        dl_nav_active = dl_nav_logout
    }

    fun change_to_dl_nav_logger(){
        dl_nav_active = dl_nav
    }

    fun change_to_visitor_nav(){
        dl_nav_active = dl_nav_visitor
    }

    fun hide_logger(){
        // a menu entry has no view of its own: it is hidden through the drawer's menu
        nav_drawer.menu.findItem(R.id.mi_logger_code_display).isVisible = false
    }

    /**
     * Runs the handshake off the UI thread; b_first_init is passed through to on_client_init_fin,
     * where false makes it show the reconnected message.
     */
    fun fire_client_init(b_first_init: Boolean){
        Thread(ClientInitThread(this, G.session_key, b_first_init)).start()
    }

    /**
     * Order matters here. The theme step runs before super.onCreate and setContentView, and
     * theme_id is then read to pick the back icon. btn_back must be found before check_back_stack.
     * Every screen object exists before the handshake thread starts, since its callbacks load
     * them. info_dlg is created before show_info_dlg uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        global.init()
        global.init(this.getExternalFilesDir(null).toString())
        global.change_theme(this)
        G.last_request_time = SystemClock.uptimeMillis()
        Log.d("!!!!!!!!!!!!!!!!!tid=", global.theme_id.toString())
        // The screens are made below and loaded once the server answers, as on every start: the
        // framework is given no saved state, so it rebuilds none of them.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        global.main_act = this

        btn_back = findViewById<Button>(R.id.btn_back)
        // Only this theme swaps the back icon; other themes keep the layout's drawable.
        if(global.theme_id == R.style.Theme_boy_Wnn8) {
            btn_back.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.backspace_24_boy,
                0,
                0
            )
        }
        btn_back.setOnClickListener{
            onBackPressed()
        }
        // the screens of an earlier activity are not made again below: there is nothing to go back to
        global.back_stack.clear()
        check_back_stack()
        global.frag_login_or_reg = FragLoginOrReg(this)
        global.frag_reg_user = FragRegUser(this)
        global.frag_login = FragLogin(this)
        global.frag_add_or_visit_baby = FragAddOrVisitBaby(this)
        global.frag_add_baby = FragAddBaby(this)
        global.frag_add_log = FragAddLog(this)
        global.frag_baby_home = FragBabyHome(this)
        G.frag_change_user = FragChangeUser(this)
        G.frag_change_user_code_display = FragChangeUserCodeDispaly(this)
        G.frag_visit_code_display = FragVisitCodeDisplay(this)
        G.frag_logger_code_display = FragLoggerCodeDisplay(this)
        G.frag_visit_baby = FragVisitBaby(this)
        G.frag_custom_service = FragCustomService(this)
        G.frag_refer_code_display = FragReferCodeDisplay(this)

        // The stored session key is read before the handshake thread starts, and that thread is
        // handed G.session_key.
        var rl = G.session_key_file.load()
        G.session_key = rl.data

        info_dlg = Dialog(this)
        G.info_dlg_message = "正在连接服务器..."
        // Opened before the handshake. It is not cancelable, so only its OK button or a later
        // dismiss call closes it.
        show_info_dlg(InfoDlgStyle.block)
        fire_client_init(true)

        fl_fragment = findViewById<FrameLayout>(R.id.fl_fragment)
        ib_nav = findViewById(R.id.ib_nav)
        dl_nav = findViewById(R.id.dl_nav)
        dl_nav_logout = findViewById(R.id.dl_nav_logout)
        dl_nav_visitor = findViewById(R.id.dl_nav_visitor)
        init_dl_nav(dl_nav)
        init_dl_nav(dl_nav_logout)
        init_dl_nav(dl_nav_visitor)
        // dl_nav stays active only until the last line of onCreate, which switches to the logout
        // drawer.
        dl_nav_active = dl_nav
        // Toggles the active drawer at the end edge; on open the drawer is raised so it draws over
        // fl_fragment.
        ib_nav.setOnClickListener {
            if(dl_nav_active.isDrawerOpen(GravityCompat.END)){
                dl_nav_active.closeDrawer(GravityCompat.END)
            }else{
                dl_nav_active.openDrawer(GravityCompat.END)
                dl_nav_active.bringToFront()
            }
        }
        nav_drawer = findViewById(R.id.nav_drawer)
        init_nav_drawer(nav_drawer)
        nav_drawer_logout = findViewById(R.id.nav_drawer_logout)
        init_nav_drawer(nav_drawer_logout)
        nav_drawer_visitor = findViewById(R.id.nav_drawer_visitor)
        init_nav_drawer(nav_drawer_visitor)
        change_to_dl_nav_logout()
    }

    /**
     * The activity only receives touches that no view consumed; such a touch closes an open drawer
     * before the default handling runs.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try_close_drawer()
        return super.onTouchEvent(event)
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so nothing shifts as the stack empties or
     * fills.
     */
    fun check_back_stack(){
        if(global.back_stack.isEmpty()){
            btn_back.visibility = View.INVISIBLE
        }else{
            btn_back.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the active drawer is already closed.
     */
    fun try_close_drawer(){
        if(dl_nav_active.isDrawerOpen(GravityCompat.END)){
            dl_nav_active.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * Each popped item carries a screen and the filter it had, and the filter is restored into
     * G.cur_log_filter before that screen loads. The load passes will_push false, so going back
     * pushes nothing. Example: on the baby home, opening add-log pushes (home, 0); back pops it,
     * sets filter 0 and reloads the home. With an empty stack the default back handling runs
     * instead.
     */
    override fun onBackPressed() {
        try_close_drawer()
        if(!global.back_stack.isEmpty()){
            val bi: global.BackStackItem = global.back_stack.pop()
            G.cur_log_filter = bi.data
            if(bi.frag == G.cur_frag &&  G.cur_frag == G.frag_baby_home){
                // 不需要 快速返回 已经存在的 正在用的 小宝宝首页
                (G.frag_baby_home as FragBabyHome).filter_logs(G.cur_log_filter)
                (G.frag_baby_home as FragBabyHome).change_filter_sel()
            }
            loadFragment(bi.frag, false)
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Swaps the container with replace and commit without the framework's back stack; the history
     * lives in global.back_stack. With will_push the current screen is pushed with filter 0 before
     * cur_frag changes, so going back lands there with the filter reset. Root screens picked after
     * login, and back itself, pass false.
     */
    fun loadFragment(fragment: Fragment, will_push: Boolean = true){
        var frag_trans: FragmentTransaction = supportFragmentManager.beginTransaction()
        frag_trans.replace(R.id.fl_fragment, fragment)
        frag_trans.commit()
        if(will_push){
            global.back_stack.push(global.BackStackItem(global.cur_frag, 0))
        }
        global.cur_frag = fragment
        check_back_stack()
    }


    /**
     * The dialog is dismissed first either way. On success the session data is applied and
     * default_bid picks the start screen: 0 means no baby yet, so the add-or-visit screen opens;
     * any other id becomes cur_bid and the baby home opens. On failure the login-or-register
     * screen opens. None of these loads is pushed onto the back stack.
     */
    fun on_login_with_session_key_fin(rk: RztSessionKey){
        Log.d("!!!!lwsk fin", rk.sdata.session_key.toString())
        dismiss_info_dlg_roui()
        if(rk.rzt) {
            // update_cf
            logic_layer.try_update_cf(rk.sdata)
            logic_layer.update_session_data(rk.sdata)
            if(rk.sdata.default_bid == 0L) {
                loadFragment(global.frag_add_or_visit_baby, false)
            }else {
                global.cur_bid = rk.sdata.default_bid
                loadFragment(global.frag_baby_home, false)
            }
        }else{
            // 重新登陆
            loadFragment(global.frag_login_or_reg, false)
        }
    }

    /**
     * On failure only a toast appears. On success the new user starts with default_bid 0, and
     * update_uuid runs before the switch code is made from G.uuid. The code is both shown in a
     * non-blocking dialog and copied to the clipboard. Then the custom-service text is refreshed
     * and the add-or-visit screen loads.
     */
    fun on_reg_uuid_user_fin(rk: RztRegUuidUser){
        if(!rk.rzt){
            Toast.makeText(this, gst.g(ST.reg_user_failed), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                this,
                gst.g(ST.reg_user_suc) + rk.uid,
                Toast.LENGTH_SHORT
            ).show()
            logic_layer.update_uuid(rk.uuid)
            G.uid = rk.uid
            G.default_bid = 0L
            var change_user_code = logic_layer.gen_change_user_code(G.uuid)
            G.info_dlg_message =
                "请妥善保存\"切换码\":\r\n" + change_user_code + "，\r\n以在更换手机或重新安装喂奶奶app后使用，切换码<已经复制到剪贴板>。"
            G.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
            AuxFun.copy_to_clipboard(this, change_user_code)

            global.cs_msg = rk.cs_msg

            (global.frag_custom_service as FragCustomService).update_cs_msg()

            loadFragment(global.frag_add_or_visit_baby, false)
        }
    }

    /**
     * Shows at most one server message in the shared dialog. An urgent message wins only when it
     * is longer than one character, so a one-character one falls through to the greeting. A
     * greeting appears only if its stored last display time is older than greeting_msg_interval:
     * with an interval of 1000 and a last time of 5000, a call at 6001 shows it and a call at 6000
     * does not. Every other path just dismisses the dialog.
     */
    fun handle_server_msg(greeting_msg: String, urgent_msg: String){
        if(urgent_msg.length > 1){
            // When called off the UI thread, the posted dismiss, update and show run in that
            // order; the show step is skipped if the dialog is still up.
            G.main_act.dismiss_info_dlg_roui()
            G.info_dlg_message = urgent_msg
            G.main_act.update_info_dlg_roui()
            runOnUiThread {
                if(!G.main_act.info_dlg.isShowing) {
                    G.main_act.show_info_dlg(MainActivity.InfoDlgStyle.nonblock)
                }
            }
        }else if(greeting_msg.length > 0){
            var cur_time = System.currentTimeMillis()
            var aux_data = global.aux_file.load_all()
            // An invalid aux record skips the greeting entirely and only dismisses the dialog.
            if(aux_data.is_valid()){
                if(aux_data.last_greeting_msg_display_time < cur_time - global.greeting_msg_interval){
                    global.aux_file.save_all(System.currentTimeMillis())
                    G.main_act.dismiss_info_dlg_roui()
                    G.info_dlg_message = greeting_msg
                    G.main_act.update_info_dlg_roui()
                    runOnUiThread {
                        if(!G.main_act.info_dlg.isShowing) {
                            G.main_act.show_info_dlg(MainActivity.InfoDlgStyle.nonblock)
                        }
                    }
                    global.aux_file.save_all(cur_time)
                }else{
                    G.main_act.dismiss_info_dlg_roui()
                }
            }else{
                G.main_act.dismiss_info_dlg_roui()
            }
        }else{
            G.main_act.dismiss_info_dlg_roui()
        }
    }

    /**
     * On failure only a toast appears and the dialog is left as it is. On success cur_bid starts
     * at the default baby, and server messages are handled before the start screen loads. A
     * default_bid of 0 leads to the add-or-visit screen instead of the baby home.
     */
    fun on_login_uuid_user_fin(rk: RztLoginUuidUser){
        Log.d("!!!!!!", "on_login_uuid_user_fin called")
        if(!rk.rzt){
            Toast.makeText(this, gst.g(ST.login_failed), Toast.LENGTH_SHORT).show()
        } else {
            G.uid = rk.uid
            G.default_bid = rk.default_bid
            G.cur_bid = rk.default_bid
            Log.d("on_login_uuid_user_fin G.cur_bid=", G.cur_bid.toString())

            global.cs_msg = rk.cs_msg

            (global.frag_custom_service as FragCustomService).update_cs_msg()

            handle_server_msg(rk.greeting_msg, rk.urgent_msg)

            if(rk.default_bid != 0L) {
                loadFragment(global.frag_baby_home, false)
            }else{
                loadFragment(global.frag_add_or_visit_baby, false)
            }
        }
    }

    /**
     * Each _roui method only wraps its plain counterpart in runOnUiThread, which runs at once on
     * the UI thread and is queued from any other thread.
     */
    fun show_info_dlg_roui(style: MainActivity.InfoDlgStyle){
        runOnUiThread(){
            show_info_dlg(style)
        }
    }

    /**
     * hide keeps the Dialog object for later show_info_dlg calls; isShowing reads false
     * afterwards.
     */
    fun dismiss_info_dlg(){
        if(info_dlg.isShowing()){
            info_dlg.hide()
        }
    }

    fun dismiss_info_dlg_roui(){
        runOnUiThread(){
            dismiss_info_dlg()
        }
    }
    fun update_info_dlg_roui(){
        runOnUiThread(){
            update_info_dlg()
        }
    }

    /**
     * Looks the text view up again in the dialog's current content, because show_info_dlg sets
     * that content anew on every show.
     */
    fun update_info_dlg(){
        tv_info_dlg = info_dlg.findViewById<TextView>(R.id.tv_info_dlg)
        tv_info_dlg.text = G.info_dlg_message
    }

    /**
     * Each call sets the layout again, so the text view and OK button are new views, looked up and
     * wired here before show. Being non-cancelable, the dialog ignores back presses and outside
     * taps.
     */
    fun show_info_dlg(style: MainActivity.InfoDlgStyle){
        info_dlg.setCancelable(false)
        info_dlg.setContentView(R.layout.info_dlg)
        var my_window = info_dlg.getWindow()
        my_window?.setBackgroundDrawableResource(R.drawable.bg_msg_dlg)
        my_window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
        tv_info_dlg = info_dlg.findViewById<TextView>(R.id.tv_info_dlg)
        btn_info_dlg_ok = info_dlg.findViewById<Button>(R.id.btn_info_dlg_ok)
        tv_info_dlg.text = G.info_dlg_message
        btn_info_dlg_ok.setOnClickListener { info_dlg.dismiss() }
        info_dlg.show()
    }

    /**
     * On failure only a toast appears. On success the version and keys are stored, and the session
     * codec gets codec_key * 5 / 6 as its second key, so 12 gives 10. Login then uses the first
     * valid source: a saved session from global.cf, else a saved uuid, else registration of a new
     * uuid user.
     */
    fun on_client_init_fin(rk: RztClientInit, b_first_init: Boolean){
        if(!rk.rzt){
            Toast.makeText(this, gst.g(ST.init_failed), Toast.LENGTH_SHORT).show()
        }else{
            G.server_version = rk.version
            G.session_key = rk.session_key
            G.codec_key = rk.codec_key
            G.session_xor_codec = XorCodec(G.codec_key, G.codec_key * 5 / 6)
            var uuid_fdata = global.uuid_file.load_all()
            val saved_session = global.cf.load_all()
            if(saved_session.is_valid()) {
                logic_layer.update_session_data(saved_session.sdata)
                Thread(LoginWithSessionKeyThread(this)).start()
            }else if(uuid_fdata.is_valid()) {
                // Both stored uuid halves are decoded separately with the client codec and joined
                // back into one UUID.
                G.uuid = java.util.UUID(
                    G.client_priv_xor_codec.decode(uuid_fdata.uuid.mostSignificantBits),
                    G.client_priv_xor_codec.decode(uuid_fdata.uuid.leastSignificantBits)
                )
                Thread(LoginUuidUserThread(this, G.uuid)).start()
            }else{
                Thread(RegUuidUserThread(this)).start()
            }
            // On a reconnect the current dialog is replaced by a reconnected message; on the first
            // start the connecting dialog stays up.
            if(!b_first_init){
                G.main_act.dismiss_info_dlg_roui()
                G.info_dlg_message = "已重新连接服务器"
                G.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
            }
        }
    }
}
