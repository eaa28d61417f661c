/*
 * Runs logic_layer.check_username on the thread it is given to and passes the Boolean result back
 * to the FragRegUser that created it.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class CheckUsernameThread(val parent: FragRegUser,val username:String) : Runnable{
    val msg_ret_ok:Short = 1
    val msg_ret_failed:Short = 0
    override fun run() {
        val ret_bool:Boolean = logic_layer.check_username(username)
        // A thread may call prepare only once, so the Runnable must run on a new thread for each
        // check.
        Looper.prepare()
        parent.on_check_user_fin(ret_bool)


    }


}
