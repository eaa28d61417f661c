/*
 * Parses a pasted switch code and points the client at the account it names. When the view is
 * built, the fragment sets the activity title, binds the input and the button, and registers a
 * click handler. The handler splits the code at the dash and Base32-decodes each part with the
 * shared dictionary. It then xor-decodes each part into one 64-bit half and logs out. Last, it
 * stores the rebuilt UUID and asks the parent activity to start client initialisation again.
 * Toasts show the intermediate values along the way.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.util.UUID

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class FragChangeUser(
    var parent_:MainActivity
) : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * The activity passed in at construction, which the handler uses for the title, the toasts and
     * restarting initialisation.
     */
    var parent = parent_

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    lateinit var et_change_user_code: EditText
    lateinit var btn_change_user_ok :Button
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parent.update_title(gst.g(ST.change_user))
        // Inflate the layout for this fragment
        val vv =  inflater.inflate(R.layout.fragment_change_user, container, false)
        btn_change_user_ok = vv.findViewById<Button>(R.id.btn_change_user_ok)
        et_change_user_code = vv.findViewById<EditText>(R.id.et_change_user_code)
        try {
            btn_change_user_ok.setOnClickListener {
                var code = et_change_user_code.text
                // The code is "<low>-<high>": the UUID halves, each xor-encoded and in Base32
                if(code.contains("-") && code.length >= 3){
                    var parts = code.split("-")
                    Toast.makeText(parent, "nparts= ${parts.size}", Toast.LENGTH_SHORT).show()
                    Toast.makeText(parent, "pt0= ${parts[0]}", Toast.LENGTH_SHORT).show()
                    Toast.makeText(parent, "pt1= ${parts[1]}", Toast.LENGTH_SHORT).show()
                    var b32 = Base32(global.base32_dict)
                    var cl = b32.decode(parts[0])
                    var ch = b32.decode(parts[1])
                    Toast.makeText(parent, "cl= ${cl}", Toast.LENGTH_SHORT).show()
                    Toast.makeText(parent, "ch= ${ch}", Toast.LENGTH_SHORT).show()
                    // The shared xor codec turns each decoded value back into one 64-bit half of
                    // the UUID.
                    var uuid_low = global.client_pub_xor_codec.decode(cl)
                    var uuid_high = global.client_pub_xor_codec.decode(ch)
                    Toast.makeText(parent, "uuid.low= ${uuid_low}", Toast.LENGTH_SHORT).show()
                    Toast.makeText(parent, "uuid.high= ${uuid_high}", Toast.LENGTH_SHORT).show()
                    logic_layer.logout() // a saved session would log its account back in
                    // The UUID constructor takes the most significant half first, so the high part
                    // goes before the low one.
                    logic_layer.update_uuid(UUID(uuid_high, uuid_low))
                    parent.fire_client_init(false)
                    // Returning here keeps the error toast below for codes that fail the format
                    // check only.
                    return@setOnClickListener
                }
                Toast.makeText(parent, "切换码格式错误", Toast.LENGTH_SHORT).show()

            }
        }catch (e:Exception){
        }
        return vv
    }
}
