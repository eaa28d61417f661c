/*
 * Shows the entry screen where the user chooses between registering and logging in. It sets the
 * title from gst.g(ST.greeting), then each button swaps MainActivity to global.frag_reg_user or
 * global.frag_login.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The MainActivity passed in supplies both the title update and the fragment switching.
 */
class FragLoginOrReg(parent_: MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    var parent = parent_

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        parent.update_title(gst.g(ST.greeting))

        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_login_or_reg, container, false)

        val btn_reg = view.findViewById<Button>(R.id.btn_reguser)

        btn_reg.setOnClickListener {
            // loadFragment is called here with one argument, while FragLogin passes false as the
            // second argument.
            parent.loadFragment(global.frag_reg_user)
        }

        val btn_login = view.findViewById<Button>(R.id.btn_login)
        btn_login.setOnClickListener {
            parent.loadFragment(global.frag_login)
        }

        return view
    }
}
