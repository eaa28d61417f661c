/*
 * Holds three immutable floats drx, dry and sweep_angle, set at construction.
 */
package cn.ralnelor.wnn8

class ArcConfig constructor(val drx:Float, val dry:Float, val sweep_angle:Float){
}
