package cn.ralnelor.wnn8

// Argument keys read by FragRegUser.onCreate
const val ARG_PARAM1 = "param1"
/**
 * A missing key leaves the matching field null.
 */
const val ARG_PARAM2 = "param2"
