package com.dorritro.lib.core.bean.data

/** A JIS battery size and its cold cranking amps. */
class JISBean(val jis: String, val cca: String)

/** The JIS sizes the rating picker offers, smallest first, with their CCA. */
class JISData {
    fun getJIS() = listOf(
        "26A17" to 200, "28A19" to 225, "34B19" to 270, "38B20" to 340, "40B19" to 330, "44B20" to 360,
        "46B24" to 325, "55B24" to 435, "55D23" to 420, "65D23" to 520, "75D23" to 580, "80D26" to 600,
        "95D31" to 720, "105D31" to 760, "115D31" to 810, "130E41" to 800, "150F51" to 900, "190H52" to 1050
    ).map { JISBean(it.first, it.second.toString()) }
}
