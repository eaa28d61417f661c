/*
 * Both init blocks run in order at construction, logging two lines.
 */
package cn.ralnelor.wnn8

import android.util.Log

class TT(first:Int, second: Int)
{
    init {
        Log.d("............", "init called")
    }
    init {
        Log.d("............", "cons called")
    }
}
