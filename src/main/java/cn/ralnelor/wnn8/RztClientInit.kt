/*
 * Result of logic_layer.client_init; the fields keep their constructor values unless the reply is
 * OK.
 */
package cn.ralnelor.wnn8

class RztClientInit( var rzt:Boolean,
                      var version:Int,
                      var session_key:Long,
                      var codec_key: Long) {
}
