package com.alnoren.quizgame.common.ad

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean

/**
 * Decides which ads may load: by category, by the module's children, and for reward modules.
 */
interface AdFilter {
    fun shouldShow(category: Int): Boolean
    fun filterItems(dataItemBean: BaseModuleDataItemBean): Boolean
    fun isRewardAllowed(moduleId: Int): Boolean
}
