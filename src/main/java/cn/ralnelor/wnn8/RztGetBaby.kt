/*
 * Result of logic_layer.get_baby: a flag plus the Baby filled from the reply.
 */
package cn.ralnelor.wnn8

class RztGetBaby(var rzt:Boolean,
                 var baby: Baby) {
}
