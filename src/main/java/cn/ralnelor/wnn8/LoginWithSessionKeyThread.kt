/*
 * Runs logic_layer.login_with_session_key, prepares a Looper, then calls
 * parent.on_login_with_session_key_fin with the result.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class LoginWithSessionKeyThread(val parent: MainActivity) : Runnable {
    override fun run() {
        val fin = logic_layer.login_with_session_key()
        Looper.prepare()
        parent.on_login_with_session_key_fin(fin)
    }

}
