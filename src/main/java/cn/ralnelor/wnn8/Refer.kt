/*
 * Mutable record of nine fields: two ids, a code string, four rate ints, a count and coupon_left.
 */
package cn.ralnelor.wnn8

class Refer(var id:Long,
            var uid:Long,
            var code:String,
            var rate:Int,
            var rate2:Int,
            var rate3:Int,
            var rate4:Int,
            var count:Int,
            var coupon_left:Int) {
}
