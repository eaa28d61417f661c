/*
 * Two language constants, en and cn, with ordinals 0 and 1.
 */
package cn.ralnelor.wnn8

enum class Lang {
    en,
    cn
}
