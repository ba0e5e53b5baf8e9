package com.dorritro.module.battery.ota.fundation

import java.util.UUID

/**
 * Stand-in for the BLE OTA library's OtaSetting (the outside library is not served here), not the
 * app's code: where and what [com.dorritro.module.battery.ota.ble.Device.startOta] sends — the OTA
 * service and characteristic (by default the tester's command service fff0 and its write
 * characteristic 2b11), the firmware image, and how many packets go out between reply checks.
 */
class OtaSetting {
    var serviceUUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    var characteristicUUID: UUID = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb")
    var firmwareData = ByteArray(0)
    var readInterval = 8
}
