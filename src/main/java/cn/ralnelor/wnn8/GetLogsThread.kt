/*
 * Fetches breed logs for global.cur_bid on a worker thread and delivers them to
 * FragBabyHome.on_get_logs_fin after preparing a Looper.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import android.util.Log

class GetLogsThread(val parent: FragBabyHome  ) : Runnable {
    override fun run() {
        Log.d("GetLogsThread, cur_bid=", G.cur_bid.toString());
        val logs = logic_layer.get_logs(global.cur_bid);
        Looper.prepare();
        parent.on_get_logs_fin(logs);
    }
}
