/*
 * Shows the customer-service message held in global.cs_msg and offers a button that copies the
 * contact id taken from it. The id is cut from the message once, when the view is created. After
 * that, update_cs_msg refreshes only the displayed text and leaves the copied id as it was.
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
class FragCustomService(
    var parent_:MainActivity)
    : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    lateinit var tv_msg:TextView
    lateinit var btn_copy_cs_wechat_id: Button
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
        parent.update_title(gst.g(ST.custom_service))
        // Inflate the layout for this fragment
        var v = inflater.inflate(R.layout.fragment_custom_service, container, false)
        tv_msg = v.findViewById<TextView>(R.id.tv_msg)
        tv_msg.setText(global.cs_msg)
        // The id is the text after the first colon and before any second one. For example,
        // "id:abc123" yields "abc123", and a message with no colon leaves the id empty.
        var parts = global.cs_msg.split(":")
        var wechat_id =""
        if(parts.size > 1){
            wechat_id = parts[1]
        }
        // The id passes through the shared trimming helper before the button can copy it.
        wechat_id= AuxFun.trim_all_dangrous_char(wechat_id)
        btn_copy_cs_wechat_id = v.findViewById<Button>(R.id.btn_copy_cs_wechat_id)
        btn_copy_cs_wechat_id.setOnClickListener {
            AuxFun.copy_to_clipboard(
                this.requireContext(),
                wechat_id
            )
        }
        return v
    }

    fun update_cs_msg(){
        // This may be called before the view exists, so the text is set only after onCreateView
        // has bound tv_msg.
        if (this::tv_msg.isInitialized) {
            this.tv_msg.setText(global.cs_msg)
        }
    }
}
