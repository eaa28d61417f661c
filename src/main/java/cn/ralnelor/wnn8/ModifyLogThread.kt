/*
 * Calls logic_layer.modify_log with its four stored values on a worker thread, then passes the
 * Boolean outcome to parent.on_modify_log_fin after Looper.prepare.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import java.util.Calendar

class ModifyLogThread(val parent: FragAddLog,
                      val id: Long,
                      val bid: Long,
                      val cal: Calendar,
                      val content: String) : Runnable {
    override fun run() {
        val fin = logic_layer.modify_log(id,bid,cal,content)
        Looper.prepare()
        parent.on_modify_log_fin(fin)
    }

}
