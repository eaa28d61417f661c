/*
 * Fetches the refer amount through L off the UI thread and passes it to FragReferCodeDisplay.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class GetReferAmountThread( val parent:FragReferCodeDisplay ) :Runnable {
    override fun run() {
        val amount = L.get_refer_amount();
        Looper.prepare();
        parent.on_get_refer_amount_fin(amount);
    }
}
