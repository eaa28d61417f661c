/*
 * Fetches the refer code through L on a worker thread, prepares a Looper, then hands the code to
 * FragReferCodeDisplay.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class GenReferCodeThread( val parent:FragReferCodeDisplay ):Runnable {
    override fun run() {
        val refer_code = L.get_refer_code();
        Looper.prepare();
        parent.on_get_refer_code_fin(refer_code);
    }
}
