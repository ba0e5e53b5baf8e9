/*
 * Pairs a sample index with its voltage reading as an immutable value.
 */
package com.dorritro.module.battery.activity.monitor.bean

data class RealVolBean(val index : Int, val vol : Float)
