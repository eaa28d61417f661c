/*
 * Holds the start point x0, y0 and the ArcConfig list that draw_arc_array chains from it.
 */
package cn.ralnelor.wnn8

import java.util.ArrayList

class ArcArrayConfig(val x0:Float, val y0:Float, var cfg_arr:ArrayList<ArcConfig>) {

}
