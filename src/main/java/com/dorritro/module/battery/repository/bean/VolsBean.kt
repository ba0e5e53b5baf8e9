package com.dorritro.module.battery.repository.bean

/** A recorded sample file read back: its tip line and its voltages. */
class VolsBean(val tip: String, val vols: ArrayList<Float>)
