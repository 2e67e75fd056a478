package legacy

import java.io.File

/**
 * Removes what version 2 of the SDK left in the data folder: its items folder and its
 * apxversion.apx database.
 */
object LegacyFileCleaner {
    fun removeLegacyFiles(path: String) {
        File(path, "items").deleteRecursively()
        File(path, "apxversion.apx").delete()
    }
}
