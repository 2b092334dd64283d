// Stand-in for the cs ad SDK's module config bean (com.cs.bd.ad.http.bean.BaseModuleDataItemBean),
// which no registry serves. A module holds its child modules (one per ad source) in two
// index-aligned lists, as the SDK hands them to the app's filter.
package com.cs.bd.ad.http.bean

class BaseModuleDataItemBean(
    var moduleId: Int,
    var adFrequency: Int = 0,
    var adSplitInner: Int = 0
) {
    var childModuleDataItemList: MutableList<BaseModuleDataItemBean>? = null
    var childModuleList: MutableList<Any?> = ArrayList()
}
