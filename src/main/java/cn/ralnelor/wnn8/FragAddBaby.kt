/*
 * Form for creating a baby: the user types a name and toggles between two gender labels, and
 * submit checks the name before starting an AddBabyThread. on_add_baby_fin posts the result code
 * to a main-looper handler that shows a toast, dialog or alert text. On OK it also decodes the new
 * bid into global state and loads the baby home fragment. msg_handler is created in onCreateView,
 * so on_add_baby_fin must not run before the view is built.
 */
package cn.ralnelor.wnn8

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Argument keys that onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FragAddBaby(parent_ : MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var parent = parent_ ;
    lateinit var iv_username : ImageView;
    lateinit var et_babyname : EditText;
    lateinit var tv_male : TextView;
    lateinit var tv_female : TextView;
    lateinit var btn_submit : Button;
    lateinit var tv_alert : TextView;
    /**
     * Ordinal of the selected BabyGender as a Short; it is passed to AddBabyThread on submit.
     */
    var gender : Short = 0;
    lateinit var msg_handler : Handler;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }



    /**
     * Swaps label styles: the first gets white text on the onpri background, the second gets the
     * theme's colorOnPrimary text on the pri background.
     */
    fun change_focus(tv_to_fous :TextView, tv_to_nomral: TextView)
    {
        tv_to_fous.setTextColor(Color.WHITE);
        tv_to_fous.background = resources.getDrawable(R.drawable.onpri_no_border, parent.theme);
        tv_to_nomral.setTextColor(global.get_theme_color(parent.theme, com.google.android.material.R.attr.colorOnPrimary));

        tv_to_nomral.background = resources.getDrawable(R.drawable.pri_no_border, parent.theme);

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parent.update_title(gst.g(ST.add_baby))
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_add_baby, container, false)
        gender = BabyGender.FEMALE.ordinal.toShort()  // the side the new view shows selected
        iv_username = view.findViewById<ImageView>(R.id.iv_username);
        iv_username.visibility = View.GONE;
        tv_alert = view.findViewById<TextView>(R.id.tv_alert);
        tv_male = view.findViewById<TextView>(R.id.tv_male);
        tv_female = view.findViewById<TextView>(R.id.tv_female);
        val frag = this;
        tv_male.setOnClickListener(View.OnClickListener {
            // Acts only when the other side is selected, so tapping the already selected label
            // changes nothing.
            if (frag.gender == BabyGender.FEMALE.ordinal.toShort())
            {
                frag.change_focus(frag.tv_male, frag.tv_female);
                frag.gender = BabyGender.MALE.ordinal.toShort()
            }

        })
        tv_female.setOnClickListener(View.OnClickListener {
            if (frag.gender == BabyGender.MALE.ordinal.toShort())
            {
                frag.change_focus(frag.tv_female, frag.tv_male);
                frag.gender = BabyGender.FEMALE.ordinal.toShort();
            }
        })
        et_babyname = view.findViewById<EditText>(R.id.et_babyname);
        btn_submit = view.findViewById<Button>(R.id.btn_submit)
        tv_alert = view.findViewById<TextView>(R.id.tv_alert)
        btn_submit.setOnClickListener(View.OnClickListener {
            val baby_name = frag.et_babyname.text.trim().toString();
            // The name is trimmed first, so a name of only spaces counts as empty and nothing is
            // sent.
            if (baby_name.length <= 0)
            {
                global.info_dlg_message = "宝贝名称不能为空!"
                frag.parent.show_info_dlg(MainActivity.InfoDlgStyle.nonblock);
                return@OnClickListener
            }
            // global.string_check decides which characters are allowed; a failure shows a
            // non-blocking dialog and stops here.
            if (!global.string_check(baby_name))
            {
                global.info_dlg_message = "宝贝名称包含非法字符!"
                frag.parent.show_info_dlg(MainActivity.InfoDlgStyle.nonblock);
                return@OnClickListener
            }
            // The request runs on a separate thread; its result comes back through
            // on_add_baby_fin.
            val add_baby_obj = AddBabyThread(frag, baby_name, frag.gender)
            Thread(add_baby_obj).start()

        })

        // Bound to the main looper, so the toast and view updates run on the UI thread whatever
        // thread sends the message.
        msg_handler = object : Handler(Looper.getMainLooper())
        {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1)
                {
                    val bdl = msg.data
                    // Codes are compared with service_ret ordinals: OK shows a toast,
                    // MAX_BABY_EXCEEDED shows both a dialog and the alert text, and any other code
                    // shows a generic failure alert.
                    val rzt = bdl.getInt("add_baby_result");
                    if (rzt == logic_layer.service_ret.OK.ordinal)
                    {
                        Toast.makeText(frag.parent, "创建宝贝成功", Toast.LENGTH_SHORT).show()

                    }
                    else if (rzt == logic_layer.service_ret.MAX_BABY_EXCEEDED.ordinal)
                    {
                        global.info_dlg_message = "已到最大宝贝，不可再创建宝贝"
                        global.main_act.show_info_dlg(MainActivity.InfoDlgStyle.nonblock);
                        frag.tv_alert.setText("已到最大宝贝，不可再创建宝贝");
                        frag.tv_alert.visibility = View.VISIBLE;
                    }
                    else
                    {
                        frag.tv_alert.setText("创建宝贝失败!");
                        frag.tv_alert.visibility = View.VISIBLE;
                    }

                }
            }
        }
        return view
    }
    /**
     * Forwards the result code to msg_handler under what = 1, then on OK updates the global bid
     * state and switches fragment.
     */
    fun on_add_baby_fin(rzt: AddBabyResult)
    {
        val msg = Message();
        val bdl = Bundle();
        bdl.putInt("add_baby_result", rzt.rzt)
        msg.data = bdl;
        msg.what = 1;
        msg_handler.sendMessage(msg)
        if (rzt.rzt == logic_layer.service_ret.OK.ordinal) {
            // The returned bid comes encoded; the session codec turns it into the id kept in
            // cur_bid.
            global.cur_bid = global.session_xor_codec.decode(rzt.bid);
            // 0 means no default yet, so the first baby created here becomes the default.
            if (global.default_bid == 0L)
            {
                global.default_bid = global.cur_bid;
            }
            Log.d("!!!cur bid= ", global.cur_bid.toString())
            // This navigation runs on the calling thread directly, not through msg_handler.
            parent.loadFragment(global.frag_baby_home, false)
        }
    }
}
