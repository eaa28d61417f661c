/*
 * Carries a registration reply with its messages; is_valid needs rzt true and a nonzero uid.
 */
package cn.ralnelor.wnn8

import java.util.UUID

class RztRegUuidUser(var rzt: Boolean, var uuid: UUID, var uid: Long, var cs_msg:String, var greeting_msg: String, var greeting_msg_time: Long, var urgent_msg: String)
{
    fun is_valid(): Boolean {
        return(rzt && uid != 0L)
    }
}
