/*
 * Keeps a result flag beside a SessionData; is_valid needs rzt plus nonzero session_key and uid.
 */
package cn.ralnelor.wnn8

class RztSessionKey(var rzt: Boolean, session_key: Long, uid: Long, default_bid: Long)
{
    var sdata = SessionData(session_key, uid, default_bid)
    fun is_valid(): Boolean {
        return( rzt && sdata.session_key != 0L && sdata.uid != 0L )
    }
}
