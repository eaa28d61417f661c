/*
 * One log row. Type 1 rows show content as plain text, other rows Base64-decode it, and
 * create_time is in seconds.
 */
package cn.ralnelor.wnn8

data class BreedLog(

    var id: Long,
    var creator_id: Long,
    var bid: Long,
    var content: String,

    var create_time: Long,
    var type: Int
)
{

}
