/*
 * Runs logic_layer.login_uuid_user for the given UUID, prepares a Looper, then passes the result
 * to parent.on_login_uuid_user_fin.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import java.util.UUID

class LoginUuidUserThread(val parent: MainActivity,
                           val uuid: UUID) : Runnable {
    override fun run() {
        val fin = logic_layer.login_uuid_user(uuid)
        Looper.prepare()
        parent.on_login_uuid_user_fin(fin)
    }
}
