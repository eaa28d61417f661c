/*
 * Result of get_visit_logs: a success flag and the visit entries in reply order.
 */
package cn.ralnelor.wnn8

class RztGetVisitLogs(var rzt: Boolean, var vblogs: ArrayList<VisitLogBaby>){

}
