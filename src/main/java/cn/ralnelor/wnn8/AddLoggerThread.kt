/*
 * Runs logic_layer.add_logger(bid, logger_mask), prepares a Looper on the running thread, then
 * hands the result to parent.on_add_logger_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class AddLoggerThread(val parent:FragVisitBaby, val bid:Long, val logger_mask:Long) : Runnable {
    override fun run() {
        val ar = logic_layer.add_logger(bid,logger_mask)

        Looper.prepare()
        parent.on_add_logger_fin(ar)
    }
}
