/*
 * Runs logic_layer.add_log(bid, cal, content), prepares a Looper on the running thread, then
 * passes the result to parent.on_add_log_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import java.util.Calendar

class AddLogThread(val parent:FragAddLog, val bid:Long, val cal:Calendar, val content:String) : Runnable {
    override fun run() {
        val ar = logic_layer.add_log(bid,cal,content)

        Looper.prepare()
        parent.on_add_log_fin(ar)
    }
}
