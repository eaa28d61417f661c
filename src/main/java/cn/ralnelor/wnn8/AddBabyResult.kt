/*
 * Plain mutable holder pairing an Int rzt with a Long bid.
 */
package cn.ralnelor.wnn8

class AddBabyResult(var rzt: Int, var bid: Long)
