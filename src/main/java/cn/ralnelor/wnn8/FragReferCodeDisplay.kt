/*
 * Shows the current baby's referral code and referral earnings. When global.cur_baby.status
 * matches the REGGED ordinal, onCreateView starts GenReferCodeThread and GetReferAmountThread,
 * each handed this fragment. The placeholder stays until on_get_refer_code_fin and
 * on_get_refer_amount_fin post their results through runOnUiThread. refer_code serves both as the
 * displayed code and as the text the copy button puts on the clipboard.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FragReferCodeDisplay(parent_ : MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * parent_ and parent hold the same activity, and only parent is read in this class.
     */
    var parent_: MainActivity = parent_
    var parent: MainActivity = parent_
    var refer_code: String = "xxxx"  // display xxxx at first

    lateinit var tv_refer_amount: TextView
    lateinit var btn_copy_refer_code : Button
    lateinit var tv_refer_code : TextView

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

        parent.update_title(gst.g(ST.refer_code))

        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.frag_refer_code_display, container, false)


        tv_refer_amount = view.findViewById(R.id.tv_refer_amount)
        btn_copy_refer_code = view.findViewById(R.id.btn_copy_refer_code)
        tv_refer_code = view.findViewById(R.id.tv_refer_code)
        refer_code = "xxxx"  // each view starts from the placeholder, not the last baby's code


        // The status is compared as a Short against the enum ordinal. For any other status no
        // thread starts, and tv_refer_amount keeps its layout text.
        if (global.cur_baby.status == baby_status.REGGED.ordinal.toShort()) {
            // a new baby, get its refer code
            val t1 = GenReferCodeThread(this)
            Thread(t1).start()


            // get earned refer amount
            val t2 = GetReferAmountThread(this)
            Thread(t2).start()
        }
        // otherwise do nothing

        tv_refer_code.text = "推荐码:\r\n" + refer_code


        btn_copy_refer_code.setOnClickListener {
            // refer_code is read at click time, so a click before the fetch succeeds copies
            // "xxxx".
            AuxFun.copy_to_clipboard(requireContext(), this.refer_code)
        }

        return view
    }

    // post process
    fun on_get_refer_code_fin(rk: logic_layer.RztGetReferCode) {
        // update UI, must use runOnUIThread for multi thread
        parent.runOnUiThread {
            // When rzt is not true, both the label and refer_code keep the placeholder.
            if (rk.rzt == true) {
                tv_refer_code.text = "推荐码:\r\n" + rk.refer_code
                this.refer_code = rk.refer_code
            }
        }
    }

    // post process
    fun on_get_refer_amount_fin(rk: logic_layer.RztGetReferAmount) {
        // update UI
        parent.runOnUiThread {
            if (rk.rzt == true) {
                // The amount sits between the prefix and the unit, so an amount of 12 reads as the
                // prefix, then 12, then 元.
                tv_refer_amount.text = "推荐所得:" + rk.refer_amount + "元"
            }
        }
    }

}
