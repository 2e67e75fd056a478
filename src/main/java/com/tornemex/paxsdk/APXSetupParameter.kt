package com.tornemex.paxsdk

import android.app.Application
import android.os.Build
import com.tornemex.adr.ADRSetupParameter
import com.tornemex.paxsdk.model.APXMediaOpenMode
import com.tornemex.paxsdk.model.APXReaderType
import reader.ReaderController
import java.io.File

/**
 * This class offer the possibility to configure the SDK during its installation or the next call.
 * @param application comes from your activity
 * @param applicationId identifier of the application
 * @param servers list of servers
 * @see APXServer
 * @see APXManager
 */
class APXSetupParameter(val application: Application, val applicationId: String, val servers: List<APXServer>) {

    companion object {

        /**
         * @return the current sdk version
         */
        val sdkVersion: String
            get() = "3.17.2"
        /**
         * @return the android os version
         */
        val androidOSVersion: Int
            get() = Build.VERSION.SDK_INT
        /**
         * @return model of the current android device
         */
        val androidDeviceModel: String
            get() = Build.MODEL

    }

    /**
     * Turn on/off the SDK logs
     */
    var isVerbose: Boolean = true
    /**
     * Folder where the SDK keeps its data.
     * By default AdaptivePax/Data inside the application data dir.
     */
    var dataFolderPath: File
    /**
     * Folder where the SDK keeps its temporary files.
     * By default AdaptivePax/Temp inside the application data dir.
     */
    var tempFolderPath: File
    /**
     * Setup parameter of the digital reader, only set when the PressReader is supported
     */
    var adrSetupParameter: ADRSetupParameter? = null
    /**
     * This will turn on the article mode offer by the SDK.
     */
    var enableArticleMode: Boolean = true
    /**
     * This is the timeout on each requests sent to the server, returned in milliseconds and set in seconds.
     * Its value must not be negative.
     * By default, a timeout of 10s is set.
     */
    var requestTimeout: Int
        get() = requestTimeoutSeconds * 1000
        set(timeout) {
            // Only negatives are rejected, so zero is accepted. Seconds are stored, so setting 15
            // reads back as 15000.
            if (timeout < 0) throw IllegalArgumentException("This value must be a positive number")
            this.requestTimeoutSeconds = timeout
        }
    /**
     * This is to tell the SDK that it has to collect usage statistics.
     */
    var collectUsageStatistics: Boolean = false

    /**
     * Mode of download/stream for open a pax media in the digital reader
     */
    var enableStreamWhenOpenItem: APXMediaOpenMode = APXMediaOpenMode.DOWNLOAD

    /**
     * Encryption key, blank values are ignored
     */
    var encryptionKey: String = "<ENCRYPTION_KEY>"
        set(value) {
            // A blank or empty value keeps the previous key instead of replacing it.
            if (value.isNotBlank()) field = value
        }

    /**
     * Held in seconds; the default of 10 reads back through requestTimeout as 10000.
     */
    private var requestTimeoutSeconds: Int = 10

    /**
     * Creates the data and temp folders inside the application data dir
     * and prepares the reader setup parameter when the PressReader is supported.
     */
    init {

        val separator = File.separator

        val dataFolderPath = File(application.applicationInfo.dataDir + separator +
                "AdaptivePax" + separator +
                "Data" + separator)

        val tempFolderPath = File(application.applicationInfo.dataDir + separator +
                "AdaptivePax" + separator +
                "Temp" + separator)


        // The exists check comes first so an existing folder is not a failure. mkdirs also creates
        // the missing AdaptivePax parent, and a failure aborts construction.
        if (!dataFolderPath.exists() && !dataFolderPath.mkdirs())
            throw Exception("Failed to create AdaptivePax/Data dir")

        if (!tempFolderPath.exists() && !tempFolderPath.mkdirs())
            throw Exception("Failed to create AdaptivePax/Temp dir")


        // Assigned only once both folders exist on disk.
        this.dataFolderPath = dataFolderPath
        this.tempFolderPath = tempFolderPath

        // When the PressReader is not supported, adrSetupParameter stays null.
        if (ReaderController().supports(APXReaderType.PRESS_READER)) {
            adrSetupParameter = ADRSetupParameter.getNewSetupParameter()
            adrSetupParameter?.setSavePreference(true)
            adrSetupParameter?.setApplication(application)
        }
    }

    /**
     * Simple check if the setup is valid with your parameters.
     */
    internal fun isValid(): Boolean {
        // The setup is invalid if applicationId is blank or whitespace, or if no server is given.
        return !(applicationId.isBlank() || servers.isEmpty())
    }

    override fun toString(): String {
        val strBuffer = StringBuffer()
        strBuffer.append("APXSetupParameter --> ").append('\n')
        strBuffer.append("PAXCompilationMode --> RELEASE").append('\n')
        strBuffer.append("applicationId = $applicationId").append('\n')
        strBuffer.append("servers = ${servers.size}").append('\n')
        strBuffer.append("isVerbose = $isVerbose").append('\n')
        strBuffer.append("encryptionKey set = ${encryptionKey.isNotEmpty()}").append('\n')
        strBuffer.append("AdaptiveSDK = $sdkVersion").append('\n')
        strBuffer.append("ArticleModeActive = $enableArticleMode").append('\n')
        // Printed in seconds, unlike the requestTimeout getter, which returns milliseconds.
        strBuffer.append("RequestTimeOut = $requestTimeoutSeconds in s").append('\n')
        strBuffer.append("CollectUsageStatistics = $collectUsageStatistics").append('\n')

        // Support is queried again on a new ReaderController each time this is printed.
        if (ReaderController().supports(APXReaderType.PRESS_READER)) {
            strBuffer.append("hasDigitalReader = YES").append('\n')
        } else {
            strBuffer.append("hasDigitalReader = NO").append('\n')
        }

        return strBuffer.toString()
    }
}
