/*
 * Runs logic_layer.reg_uuid_user, prepares a Looper, then calls parent.on_reg_uuid_user_fin with
 * the result.
 */
package cn.ralnelor.wnn8

import android.os.Looper

class RegUuidUserThread(val parent: MainActivity) : Runnable {
    override fun run() {

        val fin = logic_layer.reg_uuid_user()
        Looper.prepare()
        parent.on_reg_uuid_user_fin(fin)
    }

}
