/*
 * Mutable holder for a session key, a user id and a default bid.
 */
package cn.ralnelor.wnn8

class SessionData(var session_key: Long, var uid: Long, var default_bid: Long)
{

}
