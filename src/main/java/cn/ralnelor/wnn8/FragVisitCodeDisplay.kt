/*
 * Shows the visit code for the current baby and copies it to the clipboard on request. The code is
 * G.cur_bid XOR-encoded with the client public codec and then written in the app's base-32
 * alphabet, the form that FragVisitBaby decodes back into a bid.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FragVisitCodeDisplay(var parent_: MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    lateinit var btn_copy_visit_code:Button;
    lateinit var tv_visit_code:TextView;

    var parent = parent_;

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
        parent.update_title(gst.g(ST.visit_code))
        val view =  inflater.inflate(R.layout.fragment_visit_code_display, container, false)

        Log.d("G.cur_bid=", G.cur_bid.toString());

        // Computed each time the view is created, so it matches G.cur_bid at that moment; the copy
        // listener captures this same string.
        val visit_code = G.b32_coder.encode( G.client_pub_xor_codec.encode(G.cur_bid));

        tv_visit_code = view.findViewById(R.id.tv_visit_code)
        // The line break puts the code on its own line under the localized label.
        tv_visit_code.text = gst.g(ST.visit_code) + ":\r\n" + visit_code;

        btn_copy_visit_code = view.findViewById(R.id.btn_copy_visit_code)
        btn_copy_visit_code.setOnClickListener{
             AuxFun.copy_to_clipboard(requireContext(), visit_code);
        }
        return view;
    }


}
