package cn.ralnelor.wnn8

/**
 * Holds one baby record: ids, name, gender, times, status, logger fields.
 */
class Baby constructor(var bid:Long, var parent_id:Long, var name:String, var gender:Byte,var create_time:Long,var reg_expire_time:Long,var status:Short,var logger_mask:Long,var is_logger:Boolean){
}
