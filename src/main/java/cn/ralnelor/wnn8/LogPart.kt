/*
 * Holds two Short values, act_id and quan, fixed at construction.
 */
package cn.ralnelor.wnn8

class LogPart(val act_id:Short,val quan:Short) {
}
