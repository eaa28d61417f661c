/*
 * Generic pair of a success flag and a payload of type T.
 */
package cn.ralnelor.wnn8

data class RztVal<out T> (var rzt: Boolean, var data: @UnsafeVariance T )
{

}
