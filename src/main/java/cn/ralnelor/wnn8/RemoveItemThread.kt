/*
 * Calls logic_layer.remove_log with bid, then casts global.frag_baby_home to FragBabyHome to
 * deliver the result.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class RemoveItemThread(val bid: Long) : Runnable {
    override fun run() {
        val fin = logic_layer.remove_log(bid)
        Looper.prepare()
        (global.frag_baby_home as FragBabyHome).on_remove_log_fin(fin)
    }

}
