package com.tornemex.paxsdk.criteria

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXMediaCategory

/**
 * A filter on the catalog's items. Each criteria gives a condition on apx_item, with its
 * values as parameters.
 */
abstract class APXCriteria {

    internal abstract fun condition(): String

    internal open fun arguments(): List<Any?> = emptyList()

    /**
     * The query of the catalog's items that match this criteria, in catalog order.
     */
    fun createQuery(catalogId: String?): SupportSQLiteQuery {
        val arguments = listOf<Any?>(catalogId) + arguments()
        return SimpleSQLiteQuery(
            "SELECT * FROM apx_item WHERE catalogId = ? AND (${condition()}) ORDER BY catalogIndex",
            arguments.toTypedArray()
        )
    }

    internal companion object {
        /**
         * The state of the item's main media download, NULL when it was never asked for. Its
         * parameter is the main category, the first of [mainStateArguments].
         */
        const val mainState =
            "(SELECT downloadState FROM apx_download_info WHERE apx_download_info.itemId = apx_item.uuid AND mediaCategory = ?)"

        /** The main category, then the values of the states, in the order of their parameters. */
        fun mainStateArguments(vararg states: APXItem.APXDownloadState) =
            listOf<Any?>(APXMediaCategory.MAIN.category) + states.map { it.value }
    }
}
