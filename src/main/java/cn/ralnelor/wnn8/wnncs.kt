/*
 * Holds one shared Socket and a user registration entry point.
 */
package cn.ralnelor.wnn8

import java.net.Socket

object wnncs {
    lateinit var skt: Socket
    fun reg_user(username: String, password: String) {

    }
}
