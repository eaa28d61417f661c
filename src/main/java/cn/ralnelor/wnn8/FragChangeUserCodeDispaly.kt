/*
 * Shows the current user's switch code and lets the user copy it. When the view is created, the
 * fragment sets the title and asks logic_layer to encode global.uuid. It writes the result into
 * the text view and wires the copy button to put that same string on the clipboard.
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
class FragChangeUserCodeDispaly(
    parent_:MainActivity
) : Fragment() {
    //region var define
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    var parent = parent_
    lateinit var tv_change_user_code:TextView
    lateinit var btn_copy_change_user_code:Button
    /**
     * Holds the last generated code, so the copy handler copies exactly the text that is shown. It
     * is rebuilt each time the view is created.
     */
    var encoded_code = ""
    //endregion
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
    ): View?  {
        parent.update_title(gst.g(ST.change_user_code))
        // Inflate the layout for this fragment
        val vv =  inflater.inflate(R.layout.fragment_change_user_code_dispaly, container, false)
        encoded_code = logic_layer.gen_change_user_code(global.uuid)
        this.tv_change_user_code = vv.findViewById<TextView>(R.id.tv_change_user_code)
        // A CRLF separates the label from the code, so the code sits on its own line.
        tv_change_user_code.setText("切换码:\r\n${encoded_code}")
        this.btn_copy_change_user_code = vv.findViewById<Button>(R.id.btn_copy_change_user_code)
        this.btn_copy_change_user_code.setOnClickListener {
            AuxFun.copy_to_clipboard(
                this.requireContext(),
                encoded_code
            )
        }
        return vv
    }
}
