/*
 * Displays a logger code for the current baby record and lets the user copy it to the clipboard.
 * The code joins two parts with a dash. Each part is built by xor-encoding a value with the shared
 * client codec and then Base32-encoding the result. The first part comes from global.cur_bid and
 * the second from the logger_mask of global.cur_baby. The code is computed once per view creation,
 * so the displayed and copied strings match.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class FragLoggerCodeDisplay(
    var parent_:MainActivity
) : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    lateinit var tv_logger_code:TextView
    lateinit var btn_copy_logger_code:Button
    var parent = parent_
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
        parent.update_title(gst.g(ST.logger_code))
        // Inflate the layout for this fragment
        val vv= inflater.inflate(R.layout.fragment_logger_code_display, container, false)
        btn_copy_logger_code = vv.findViewById<Button>(R.id.btn_copy_logger_code)
        tv_logger_code = vv.findViewById<TextView>(R.id.tv_logger_code)
        // First half of the code: the current id, xor-encoded and then turned into Base32 text.
        var all_str = global.b32_coder.encode(global.client_pub_xor_codec.encode(global.cur_bid))
        // Second half of the code: the current baby's mask, encoded the same way.
        var sec_token = global.b32_coder.encode(global.client_pub_xor_codec.encode(global.cur_baby.logger_mask))
        all_str = "${all_str}-${sec_token}"
        tv_logger_code.setText("记录码:\r\n${all_str}")
        // The handler captures all_str, so it copies the value built above even if the globals
        // change later.
        btn_copy_logger_code.setOnClickListener {
            AuxFun.copy_to_clipboard(
                this.requireContext(),
                all_str
            )
        }
        return vv
    }
}
