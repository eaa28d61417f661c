/*
 * Exception subclass that carries only a message string.
 */
package cn.ralnelor.wnn8

class ConnectionError(msg: String) : Exception(msg)
