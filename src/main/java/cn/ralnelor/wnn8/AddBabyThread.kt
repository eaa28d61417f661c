/*
 * Calls logic_layer.add_baby, prepares a Looper on the running thread, then passes the result to
 * parent.on_add_baby_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class AddBabyThread(val parent:FragAddBaby, val baby_name:String, val baby_gender:Short) : Runnable {
    override fun run() {
        val ar = logic_layer.add_baby(baby_name,baby_gender)

        Looper.prepare()
        parent.on_add_baby_fin(ar)
    }
}
