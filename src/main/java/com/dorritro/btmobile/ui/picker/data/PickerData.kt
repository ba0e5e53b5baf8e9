package com.dorritro.btmobile.ui.picker.data

/** A rating chosen in the picker: the standard, the value the test uses and the value shown. */
class PickerData {
    var firstItem = ""
    var secondItem = ""
    var secondShow = ""
}
