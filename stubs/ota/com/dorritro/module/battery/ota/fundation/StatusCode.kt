package com.dorritro.module.battery.ota.fundation

/**
 * Stand-in for the BLE OTA library's StatusCode (the outside library is not served here), not the
 * app's code: how an OTA ended; codes from 0x10 are failures.
 */
enum class StatusCode(val code: Int, val desc: String) {
    SUCCESS(0, "ota success"),
    FAIL_SERVICE(0x10, "OTA service or characteristic not found"),
    FAIL_WRITE(0x11, "a frame could not be written"),
    FAIL_REFUSED(0x12, "the device refused a frame")
}
