/*
 * Calls logic_layer.remove_visit_log with vid, then casts global.frag_visit_baby to FragVisitBaby
 * to deliver the result.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class RemoveVisitLoghread(val vid: Long) : Runnable {
    override fun run() {
        val fin = logic_layer.remove_visit_log(vid)
        Looper.prepare()
        (global.frag_visit_baby as FragVisitBaby).on_remove_visit_log_fin(fin)
    }
}
