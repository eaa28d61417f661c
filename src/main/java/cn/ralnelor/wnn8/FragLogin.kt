/*
 * Runs the login screen. On submit it checks the password length and starts a LoginThread on a new
 * Thread with the trimmed username and password. It expects the outcome back through on_login_fin.
 * That method posts a what=1 message to msg_handler on the main looper, which shows tv_alert on
 * failure. On success it stores the session data in global.cf and logic_layer, then picks the next
 * fragment from default_bid. msg_handler and the view fields are assigned only in onCreateView, so
 * on_login_fin depends on the view having been created first.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Keys for the arguments Bundle that onCreate reads into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The MainActivity passed in is used for the title, as the Toast context and for loadFragment
 * navigation.
 */
class FragLogin(parent_ : MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    val parent = parent_

    lateinit var btn_submit: Button
    lateinit var et_username : TextView
    lateinit var et_password : TextView
    lateinit var et_password_repeat : TextView

    lateinit var tv_alert : TextView
    lateinit var msg_handler : Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_login, container, false)
        et_username = view.findViewById(R.id.et_username)
        et_password = view.findViewById(R.id.et_password)
        btn_submit = view.findViewById(R.id.btn_submit)

        parent.update_title("登录")

        tv_alert = view.findViewById(R.id.tv_alert)
        tv_alert.visibility = View.INVISIBLE


        // we need to use this handler within a thread
        msg_handler = object: Handler(Looper.getMainLooper()){
            override fun handleMessage(msg : Message) {
                // 1 is the only code handled, and on_login_fin is the method that sends it.
                when (msg.what) {
                    1 -> {
                        // login finish
                        val data = msg.data
                        val res = data.getBoolean("login_result")
                        // Only failure changes tv_alert, which starts INVISIBLE. Success is
                        // handled by the navigation in on_login_fin.
                        if (!res) {
                            tv_alert.text = "登录失败"
                            tv_alert.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }


        this.btn_submit.setOnClickListener() {
            // check length
            if (this.et_password.text.length < 6) {
                Toast.makeText(parent, "最小密码长度6位!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // launch request
            val username = et_username.text.trim().toString()
            val pwd = et_password.text.trim().toString()

            // LoginThread is given this fragment along with the credentials.
            var t = LoginThread(this, username, pwd)
            Thread(t).start()
        }

        return view
    }


    // do post auth
    fun on_login_fin(rk : RztSessionKey) {

        // fire message to update ui
        val msg = Message()
        val data = Bundle()
        // rk.rzt carries the login outcome into the Bundle that the handler reads under the same
        // key.
        data.putBoolean("login_result", rk.rzt)
        msg.data = data
        msg.what = 1
        msg_handler.sendMessage(msg)

        if (rk.rzt) {
            // redirect to main view
            Toast.makeText(parent, "登录成功", Toast.LENGTH_SHORT).show()

            // save to cache
            global.cf.save_all(rk.sdata)

            // update logic layer
            logic_layer.update_session_data(rk.sdata)


            // two cases: has baby, load babyhome; no baby, load babyadd or visit
            if (rk.sdata.default_bid == 0L) {
                // no baby
                parent.loadFragment(global.frag_add_or_visit_baby, false)
            }
            else {
                // A default_bid of 0 means no baby. Any other value becomes global.cur_bid before
                // the baby home fragment is loaded.
                global.cur_bid = rk.sdata.default_bid
                parent.loadFragment(global.frag_baby_home, false)
            }
        }
        else {
            Toast.makeText(parent, "登录失败", Toast.LENGTH_SHORT).show()
        }
    }

}
