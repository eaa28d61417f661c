/*
 * Plain mutable holder pairing a Boolean rzt with a Long action_id.
 */
package cn.ralnelor.wnn8

class AddCustomFoodResult(var rzt: Boolean, var action_id: Long)
