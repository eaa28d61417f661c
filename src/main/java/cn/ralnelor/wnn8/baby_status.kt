/*
 * Account states for a baby: trial, registered, their expired forms, and closed.
 */
package cn.ralnelor.wnn8

enum class baby_status {
    TRIAL,
    TRIAL_EXPIRED,
    REGGED,
    REGGED_EXPIRED,
    CLOSED,
}
