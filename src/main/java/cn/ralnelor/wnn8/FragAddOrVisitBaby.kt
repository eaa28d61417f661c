/*
 * Start screen offering two choices: add a baby or visit one. Building the view sets the brand
 * title, switches the drawer navigation to its logout variant, and wires each button to load the
 * matching fragment held in global.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * Argument keys that onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FragAddOrVisitBaby(parent_ : MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var parent = parent_
    lateinit var b_add_baby: Button;
    lateinit var b_visit_baby: Button;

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
        parent.update_title(gst.g(ST.brand))


        parent.change_to_dl_nav_logout()
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_add_or_visit_baby, container, false);
        val btn_add_baby = v.findViewById<Button>(R.id.btn_add_baby)
        btn_add_baby.setText(gst.g(ST.add_baby))
        btn_add_baby.setOnClickListener(View.OnClickListener {
            // Called without a second argument, while the visit button passes true.
            parent.loadFragment(global.frag_add_baby)
        })
        val btn_visit_baby = v.findViewById<Button>(R.id.btn_visit_baby);
        btn_visit_baby.setText(gst.g(ST.visit_baby))
        btn_visit_baby.setOnClickListener(View.OnClickListener {
            parent.loadFragment(global.frag_visit_baby, true);
        })
        return v;
    }
}
