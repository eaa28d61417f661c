/*
 * Forwards username, password and the optional email and mobile to logic_layer.reg_user on a
 * worker thread, then reports the result to parent.on_reg_user_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class RegUserThread(val parent: FragRegUser,
                    val username: String,
                    val password: String,
                    val email: String?,
                    val mobile: String?) : Runnable {
    override fun run() {
        val key = logic_layer.reg_user(username, password, email, mobile)
        Looper.prepare()
        parent.on_reg_user_fin(key)
    }
}
