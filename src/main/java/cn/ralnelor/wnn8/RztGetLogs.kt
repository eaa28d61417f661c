/*
 * Result of get_logs; rzt is a service_ret ordinal rather than a Boolean, so EXPIRED can be
 * reported.
 */
package cn.ralnelor.wnn8

class RztGetLogs(var rzt:Int,
                 var vlogs:ArrayList<BreedLog>) {
}
