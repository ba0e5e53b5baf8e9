package com.dorritro.btmobile.lib.bean.battery

/** The rows of a choice list (SelectDialog): each with its id and shown name. */
class SearchTypeBean {
    val list = mutableListOf<Data>()

    class Data(val id: Int, val name: String)
}
