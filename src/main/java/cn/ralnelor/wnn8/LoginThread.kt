/*
 * Runs logic_layer.login on a worker thread, prepares a Looper, then hands the RztSessionKey to
 * parent.on_login_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class LoginThread(val parent: FragLogin,
                  val username: String,
                  val password: String) : Runnable {
    override fun run() {
        val key = logic_layer.login(username, password)
        Looper.prepare()
        parent.on_login_fin(key)
    }

}
