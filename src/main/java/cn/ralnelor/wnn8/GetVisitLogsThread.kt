/*
 * Fetches visit logs without a bid argument on a worker thread and passes the result to
 * FragVisitBaby, which posts UI updates itself.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class GetVisitLogsThread(val parent: FragVisitBaby):Runnable {
    override fun run() {
        val rzt_get_vblogs = logic_layer.get_visit_logs();
        Looper.prepare();
        parent.on_get_visit_logs_fin(rzt_get_vblogs)
    }
}
