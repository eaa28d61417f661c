package cn.ralnelor.wnn8

/**
 * Pairs a short id with a short quan; data class gives value equality.
 */
data class BTVItem(var id: Short, var  quan: Short) {

}
