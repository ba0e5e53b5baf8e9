/*
 * Serves a fixed paged list of labels: pages 1 through 10 each hold ten "page-i" strings, and page
 * 11 comes back empty, which ends the list.
 */
package com.dorritro.jumpsurge.repositorie

import androidx.paging.PagingSource
import androidx.paging.PagingState

class ReportSource : PagingSource<Int, String>() {

    /**
     * Returning null sends every refresh back to the first page, because load falls back to key 1.
     */
    override fun getRefreshKey(state: PagingState<Int, String>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> {
        val pageIndex = params.key ?: 1
        val data = createData(pageIndex)
        val prevKey = if (pageIndex > 1) pageIndex - 1 else null
        // For example, page 10 has data, so nextKey is 11; page 11 is empty, so nextKey is null.
        val nextKey = if (data.isNotEmpty()) pageIndex + 1 else null
        return LoadResult.Page(
            data = data,
            prevKey = prevKey,
            nextKey = nextKey
        )
    }

    private fun createData(page: Int): ArrayList<String> {
        if (page > 10){
            return ArrayList()
        }
        val data = ArrayList<String>()
        for (i in 0 until 10) {
            data.add("$page-$i")
        }
        return data
    }
}
