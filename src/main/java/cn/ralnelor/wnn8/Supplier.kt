/*
 * Process-wide singleton holding shared mutable lists of breed logs and baby visit logs.
 */
package cn.ralnelor.wnn8

object Supplier
{
    var logs= arrayListOf<BreedLog>()
    var vb_logs= arrayListOf<VisitLogBaby>()

}
