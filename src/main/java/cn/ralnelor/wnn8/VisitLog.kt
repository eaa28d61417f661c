package cn.ralnelor.wnn8

/**
 * Wrapped by VisitLogBaby together with a baby name.
 */
class VisitLog(var id: Long, var uid: Long, var bid: Long)
{
}
