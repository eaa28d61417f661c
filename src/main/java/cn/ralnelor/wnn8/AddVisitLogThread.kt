/*
 * Runs logic_layer.add_visit_log(bid), prepares a Looper, then passes the result to
 * parent.on_visit_add_log_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class AddVisitLogThread(val parent:FragVisitBaby, val bid:Long) : Runnable {
    override fun run() {
        val ar = logic_layer.add_visit_log(bid)

        Looper.prepare()
        parent.on_visit_add_log_fin(ar)
    }
}
