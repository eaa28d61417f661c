/*
 * Two gender values, FEMALE and MALE, with ordinals 0 and 1.
 */
package cn.ralnelor.wnn8

enum class BabyGender {
    FEMALE,
    MALE
}
