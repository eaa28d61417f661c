/*
 * Result of logic_layer.login_uuid_user, whose reply fills the fields in constructor order.
 */
package cn.ralnelor.wnn8

class RztLoginUuidUser(var rzt: Boolean,
                       var uid:Long,
                       var default_bid:Long,
                       var cs_msg:String,
                       var greeting_msg:String,
                       var greeting_msg_time:Long,
                       var urgent_msg:String){
    /**
     * Needs both a successful reply and a non-zero default_bid: rzt true with default_bid 0 still
     * counts as invalid.
     */
    fun is_valid(): Boolean {
        return rzt && default_bid != 0L
    }
}
