package cn.ralnelor.wnn8

var G = global;
