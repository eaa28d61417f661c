/*
 * Runs a registration form with three fields that are checked as the user types, plus a submit
 * button that starts RegUserThread on a new thread. Each text watcher checks its field locally and
 * writes to one shared alert line. The username watcher also records last_update_un_time and posts
 * a delayed IM_CHECK_USERNAME message to una_handler, which is bound to the main looper. That
 * handler starts CheckUsernameThread only if no later edit has arrived, and it also applies
 * results posted by on_check_user_fin and on_reg_user_fin. onCreateView must run before anything
 * else, because it binds every view and creates the handler.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

// Argument keys read by FragRegUser.onCreate
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * The hosting activity is passed in directly and used for title updates, toasts and fragment
 * switching.
 */
class FragRegUser(val parent: MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    fun username_good(): Boolean
    {
        // The length is measured on the raw text before any trimming, so a name needs four or more
        // characters.
        if (et_username.text.length < 4)
            return false
        // Only letters, digits and '_' pass, and Char.isLetter also accepts non-ASCII letters.
        // Because any whitespace fails this test, trimming a name that passed leaves it unchanged.
        for(c in et_username.text)
        {
            if( !c.isDigit() && !c.isLetter() && c != '_')
                return false;
        }
        return true;
    }

    fun password_good(): Boolean
    {
        // The password needs at least six characters, each a letter, a digit or one of the listed
        // symbols. Spaces are rejected.
        if (et_password.text.length < 6)
            return false
        for(c in et_password.text)
        {
            if( !c.isDigit() && !c.isLetter() && !"/<>!@#$%^&*()_+-=".contains(c) )
                return false;
        }
        return true;
    }

    fun password_repeat_good(): Boolean
    {
        // The two texts are compared exactly as typed. This means two empty fields count as
        // matching.
        if( et_password.text.toString() == et_password_repeat.text.toString() ) //repeat pass must equals to origin's pass
            return true;
        else
            return false;
    }

    fun do_check_username()
    {
        // The name is trimmed here and passed with this fragment to CheckUsernameThread, which is
        // started on its own thread.
        var cu = CheckUsernameThread(this, et_username.text.toString().trim())
        Thread(cu).start()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragmen_reg_user, container, false)
        // The title and field labels come from gst.g, so they follow whatever text that lookup
        // returns.
        parent.update_title(
            gst.g(ST.reg_user)
        )

        this.et_username = v.findViewById(R.id.et_username)
        this.et_password = v.findViewById(R.id.et_password)
        this.et_password_repeat = v.findViewById(R.id.et_password_repeat)
        this.btn_submit = v.findViewById(R.id.btn_submit)
        this.iv_username = v.findViewById<ImageView>(R.id.iv_username)
        // Every error icon and the alert line start hidden; the watchers, the submit handler and
        // una_handler reveal them later.
        this.iv_username.visibility = View.INVISIBLE
        this.iv_password = v.findViewById<ImageView>(R.id.iv_password)
        this.iv_password.visibility = View.INVISIBLE
        this.iv_password_repeat = v.findViewById<ImageView>(R.id.iv_password_repeat)
        this.iv_password_repeat.visibility = View.INVISIBLE;
        this.tv_alert = v.findViewById<TextView>(R.id.tv_alert);
        tv_alert.visibility = View.INVISIBLE;

        tag_un = v.findViewById<TextView>(R.id.tv_username_tag)
        tag_pwd = v.findViewById<TextView>(R.id.tv_password)
        tag_pwd_repeat = v.findViewById<TextView>(R.id.tv_password_repeat)

        tag_un.text = gst.g(ST.username)
        tag_pwd.text = gst.g(ST.pwd)
        tag_pwd_repeat.text = gst.g(ST.pwd_repeat)

        this.et_username.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                // The time is recorded on every edit, even an invalid one, so any edit cancels a
                // username check that an earlier edit had queued.
                last_update_un_time = SystemClock.uptimeMillis()

                if (!username_good()) {
                    tv_alert.text = am_username
                    tv_alert.visibility = View.VISIBLE
                } else {
                    tv_alert.visibility = View.INVISIBLE
                    var m = Message()
                    var bundle = Bundle()
                    // A message is queued on each valid edit, and stale ones are dropped in
                    // handleMessage. If edits happen at t=0 and t=400 ms, the message at 1000 sees
                    // a gap of 600 and is skipped, while the one at 1400 sees a gap of 1000 and
                    // runs the check.
                    una_handler.sendEmptyMessageDelayed(internal_msg.IM_CHECK_USERNAME.ordinal, 1000)
                }
            }

        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The password and repeat watchers share tv_alert, so a passing field hides an
                // alert that another field's failure may have shown.
                if (!password_good()) {
                    tv_alert.text = am_password
                    tv_alert.visibility = View.VISIBLE
                    iv_password.visibility = View.VISIBLE
                } else {
                    tv_alert.visibility = View.INVISIBLE
                    iv_password.visibility = View.INVISIBLE
                }
            }
        })

        et_password_repeat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (!password_repeat_good()) {
                    tv_alert.text = am_password_repeat
                    tv_alert.visibility = View.VISIBLE
                    iv_password_repeat.visibility = View.VISIBLE
                } else {
                    tv_alert.visibility = View.INVISIBLE
                    iv_password_repeat.visibility = View.INVISIBLE
                }
            }
        })

        // Every rule is re-checked on submit so that all failures are gathered at once. If the
        // username and repeat fail, the alert reads am_username, then "\r\n", then
        // am_password_repeat.
        btn_submit.setOnClickListener {
            var all_good = true

            var alert_msg = ""
            if (!username_good()) {
                alert_msg += am_username
                all_good = false
                // The icons are only made visible here and are never hidden for fields that pass.
                iv_username.visibility = View.VISIBLE
            }
            if (!password_good()) {
                if (alert_msg.length > 0) alert_msg += "\r\n"
                alert_msg += am_password
                all_good = false
                iv_password.visibility = View.VISIBLE
            }
            if (!password_repeat_good()) {
                if (alert_msg.length > 0) alert_msg += "\r\n"
                alert_msg += am_password_repeat
                all_good = false
                iv_password_repeat.visibility = View.VISIBLE
            }



            if (all_good) {
                // The username and password are sent trimmed, while password_repeat_good compared
                // the untrimmed texts.
                var u = RegUserThread(
                    this,
                    et_username.text.trim().toString(),
                    et_password.text.trim().toString(),
                    null,
                    null
                )
                Thread(u).start()
            } else {
                tv_alert.text = alert_msg
                tv_alert.visibility = View.VISIBLE
            }
        }

        // This handler must be assigned before any watcher or result callback uses it, because
        // reading an unassigned lateinit field throws.
        una_handler = object : Handler(Looper.getMainLooper())
        {
            override fun handleMessage(msg: Message) {
                when( msg.what )
                {
                    // A true flag marks the name as already taken; false only hides the username
                    // icon and leaves the alert as it was.
                    internal_msg.IM_CHECK_USERNAME_FIN.ordinal -> {
                        val bundle = msg.data
                        val bshow_username_alert = bundle.getBoolean("bshow_username_alert")
                        if( bshow_username_alert)
                        {
                            iv_username.visibility = View.VISIBLE
                            tv_alert.visibility = View.VISIBLE
                            tv_alert.text = am_username_exist
                        }
                        else
                        {
                            iv_username.visibility = View.INVISIBLE
                        }
                    }
                    // Carries an error text posted by on_reg_user_fin so that tv_alert is set on
                    // the main looper.
                    internal_msg.IM_ERRMSG.ordinal -> {
                        val bundle = msg.data
                        val error = bundle.getString("err_msg")
                        tv_alert.visibility = View.VISIBLE
                        tv_alert.text = error
                    }
                    internal_msg.IM_CHECK_USERNAME.ordinal->{
                        // The handler's own clock: the last edit's message comes 1000 ms or more after it.
                        val cur_time = SystemClock.uptimeMillis()
                        // The 1000 here must match the delay used in afterTextChanged; a smaller
                        // delay would make every message fail this test.
                        if( cur_time - last_update_un_time >= 1000 ) {
                                do_check_username()
                        }
                    }
                };

            }
        }

        return v
    }




    /**
     * A false rzt posts IM_ERRMSG and shows a toast. Otherwise the returned session data is saved
     * and handed to logic_layer, and then the next fragment is loaded.
     */
    fun on_reg_user_fin(rk: RztSessionKey) {
        if (!rk.rzt) {
            var m = Message()
            var bundle = Bundle()
            bundle.putString("err_msg", gst.g(ST.reg_user_failed))
            m.data = bundle
            m.what = internal_msg.IM_ERRMSG.ordinal
            una_handler.sendMessage(m)
            Toast.makeText(parent, gst.g(ST.reg_user_failed), Toast.LENGTH_SHORT).show()
        } else {
            var txt = gst.g(ST.reg_user_suc)
            // The success toast shows the session key appended to the success text.
            txt += rk.sdata.session_key
            Toast.makeText(parent, txt, Toast.LENGTH_SHORT).show()
            global.cf.save_all(rk.sdata)

            //做完注册直接提示到添加宝宝或访问已有宝宝
            logic_layer.update_session_data(rk.sdata)
            parent.loadFragment(global.frag_add_or_visit_baby, false)
        }
    }

    /**
     * The result is sent through una_handler so that the icon and alert change on the main looper,
     * and then a toast names the outcome.
     */
    fun on_check_user_fin(rzt: Boolean) {
        var m = Message()
        var bundle = Bundle()
        bundle.putBoolean("bshow_username_alert", rzt)
        m.data = bundle
        m.what = internal_msg.IM_CHECK_USERNAME_FIN.ordinal
        una_handler.sendMessage(m)

        if( rzt )
        {
            Toast.makeText(parent, gst.g(ST.appuser_exist), Toast.LENGTH_SHORT).show()
        }
        else
        {
            Toast.makeText(parent, gst.g(ST.appuser_name_avail), Toast.LENGTH_SHORT).show()
        }
    }


    lateinit var et_username: TextView
    lateinit var et_password: TextView
    lateinit var et_password_repeat: TextView
    lateinit var btn_submit: Button
    lateinit var iv_username: ImageView
    lateinit var iv_password: ImageView

    lateinit var iv_password_repeat: ImageView
    lateinit var tv_alert: TextView

    lateinit var tag_un: TextView
    lateinit var tag_pwd: TextView
    lateinit var tag_pwd_repeat: TextView

    lateinit var una_handler: Handler

    /**
     * Read by the IM_CHECK_USERNAME branch to tell whether a newer edit has replaced the queued
     * check.
     */
    var last_update_un_time: Long = 0

    /**
     * The what codes are ordinal values, so reordering these entries changes the codes without
     * breaking anything within this class.
     */
    enum class internal_msg
    {
        IM_CHECK_USERNAME_FIN,
        IM_ERRMSG,
        IM_CHECK_USERNAME
    }


    /**
     * These alert texts are looked up once, when the fragment is constructed.
     */
    val am_username = gst.g(ST.username_wrong_format)
    val am_password = gst.g(ST.pwd_wrong_format)
    val am_password_repeat = gst.g(ST.pwd_repeat_not_match)
    val am_username_exist = gst.g(ST.appuser_exist)

}
