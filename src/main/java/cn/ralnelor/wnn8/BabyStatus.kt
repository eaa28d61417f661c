/*
 * Four baby states with ordinals 0 to 3, from TRIAL to CLOSED.
 */
package cn.ralnelor.wnn8

enum class BabyStatus {
    TRIAL,REGGED,TRIAL_EXPIRED,CLOSED,
}
