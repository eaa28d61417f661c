package cn.ralnelor.wnn8

/**
 * Pairs a VisitLog with a baby name; Supplier.vb_logs holds these.
 */
class VisitLogBaby(var vl: VisitLog, var baby_name: String)
{
}
