/*
 * Runs logic_layer.client_init with the session key on its own thread, prepares a Looper, then
 * passes the result and first-init flag to MainActivity.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class ClientInitThread(parent_: MainActivity, sk_: Long, b_first_init_: Boolean) : Runnable {
    val parent = parent_
    val sk = sk_
    val b_first_init = b_first_init_
    override fun run() {
        val nc = logic_layer.client_init(sk);
        Looper.prepare()
        parent.on_client_init_fin(nc, b_first_init);

    }
}
