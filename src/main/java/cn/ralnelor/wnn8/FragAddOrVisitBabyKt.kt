package cn.ralnelor.wnn8

/**
 * Argument keys. onCreate reads the same literal strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
