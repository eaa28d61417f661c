/*
 * Pairs a success flag with a last greeting display time; is_valid returns the flag.
 */
package cn.ralnelor.wnn8

class RztAuxFile(var rzt:Boolean,
                 var last_greeting_msg_display_time:Long){
    fun is_valid():Boolean{
        return rzt
    }
}
