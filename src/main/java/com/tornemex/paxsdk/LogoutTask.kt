package com.tornemex.paxsdk

import com.tornemex.paxsdk.model.APXMediaCategory
import app.log.SdkLogger
import java.util.concurrent.Callable

internal object LogoutTask : Callable<Unit> {
    override fun call() {
        // Main-category downloads are deleted before covers and login state are cleared. Any
        // exception skips the remaining steps, is logged and fails the task.
        try {
            val repo = APXManager.paxModelRepository()
            val items = repo.getItemsByCategory(APXMediaCategory.MAIN.category)

            for (item in items) {
                APXManager.instance.downloadManager.deleteItem(item, APXMediaCategory.MAIN.category)
            }

            APXManager.instance.coverManager.clear()
            APXManager.instance.loginManager.logout()
        } catch (exc: Exception) {
            SdkLogger.error("APXManager", "Error while login out user")
            throw exc
        }
    }
}
