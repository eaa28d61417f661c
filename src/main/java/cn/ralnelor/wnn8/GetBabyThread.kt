/*
 * Loads the baby for G.cur_bid in the background and passes it to FragBabyHome once a Looper is
 * prepared.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class GetBabyThread(val parent: FragBabyHome ) : Runnable {
    override fun run() {
        val baby = logic_layer.get_baby(G.cur_bid);
        Looper.prepare();
        parent.on_get_baby_fin(baby);
    }
}
