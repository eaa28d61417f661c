/*
 * Holds three immutable floats a, c and dy, set at construction.
 */
package cn.ralnelor.wnn8

class ArcConfig2 constructor(val a:Float, val c:Float, val dy:Float){
}
