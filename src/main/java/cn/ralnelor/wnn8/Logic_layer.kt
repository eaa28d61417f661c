package cn.ralnelor.wnn8

/**
 * Top-level alias that makes the logic_layer object reachable as L.
 */
var L: logic_layer = logic_layer
