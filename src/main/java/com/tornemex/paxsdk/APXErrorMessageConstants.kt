/*
 * Collects the SDK's user-facing error and cause messages as string constants, grouped roughly by
 * setup, catalog, login, download and streaming concerns. The class holds no state and has no
 * methods. Other code reads the values through the companion, as UnknownDocumentIssueNotifier does
 * with the unknown-error fallback.
 */
package com.tornemex.paxsdk

class APXErrorMessageConstants {
    /**
     * Each const val is a compile-time constant copied into the code that uses it, so edited text
     * reaches callers only after they are rebuilt.
     */
    companion object {
        const val PAX_MUST_BE_SETTED_UP = "Pax must be setted up before performing this action."
        const val NO_CATALOG_FOUND = "No catalog has been found."
        const val CATALOG_MUST_BE_REFRESH = "You must refresh your catalog before execute this method."
        /**
         * The escaped quotes put the word key inside literal double quotes in the message.
         */
        const val INVALID_SERVER_RESPONSE = "Invalid server response. Missing \"key\" key"
        const val MISSING_USERNAME = "Credentials map is missing username."
        const val MISSING_PASSWORD = "Credentials map is missing password."
        const val USER_MUST_BE_LOGGED = "User must be logged in before performing this action."
        const val CATALOG_FETCH_ERROR = "Catalog fetch step failed."
        const val ITEMS_FETCH_FAILED = "Items fetch step failed."
        const val ITEM_GROUPS_FAILED_FETCH = "ItemGroups fetch step failed."
        const val ITEMS_UPDATE_FAILED = "Update items step failed."
        const val CLEAN_OR_UPDATE_CATALOG_FAILED = "Update/Clean catalog step failed."
        /**
         * Holds the same text as CLEAN_OR_UPDATE_CATALOG_FAILED, so the two cannot be told apart
         * by message.
         */
        const val ITEM_GROUPS_FAILED_UPDATE_OR_CLEAN = "Update/Clean catalog step failed."
        const val PROCESS_CANCELLED = "The current process was cancelled."
        const val TOKEN_KEY_MISSED = "Expected token key is missed."
        const val EMPTY_TOKEN = "AuthToken should not be an empty String."

        /**
         * The three literals are joined at compile time into one string, which const val allows.
         */
        const val REGISTRATION_FAILED = "Registration failed: " + "status: REJECTED, " + "UNAUTHORIZED."
        const val LOGIN_REQUEST_FAILED_EXCEPTION = "Login request failed with exception."
        const val LOGIN_REQUEST_CANCELLED = "Login request was cancelled."
        const val USER_SESSION_EXPIRED = "User session expired."
        /**
         * Ends in a colon and space, so a value such as the failing code can be appended directly.
         */
        const val LOGIN_REQUEST_FAILED = "Login request failed with code: "
        const val LOGIN_INFO_NOT_VALID = "The given login info is not valid."
        const val LOGIN_METHOD_NOT_AVAILABLE = "The login method is not available using the given data."

        const val MISSING_RESULT_DOWNLOAD_COVER = "Missing result from download cover worker."
        const val CAUSE_ANY_SERVER = "APXSetupParameter doesn't have any server."
        const val CAUSE_EMPTY_API = "APXSetupParameter has an empty appId."
        const val CAUSE_FAIL_ADS_SYNCHRONIZATION = "General fail for Ads synchronization."
        const val CAUSE_DATA_COULD_NOT_INITIALIZED = "The data repository couldn't be initialized."
        /**
         * Fallback cause passed to onUnknownDocumentIssue when an APXError carries no cause of its
         * own.
         */
        const val CAUSE_UNKNOWN_ERROR = "unknown error."
        /**
         * This message and the next end without a period, so extra detail can follow them.
         */
        const val DOWNLOAD_FAILED_REQUEST = "Download request failed with http code"
        const val DOWNLOAD_FAILED = "Download failed with exception"
        const val NO_LOCAL_PATH_URL = "No local path for given download url."
        const val IMPOSSIBLE_CREATE_BITMAP = "Impossible to create a bitmap from downloaded url."

        const val ERROR_MESSAGE_DOWNLOAD = "Download fails. Token expired."
        const val TEMP_LOCAL_PATH_NOT_NULL = "tempLocalPath should not be null at this point."
        const val NO_FILE_TEMP_PATH = "No file exist at temp path."
        const val REQUEST_WITHOUT_BODY = "request succeeded but without response body."
        /**
         * Ends with a trailing space so that appended text stays separated.
         */
        const val SYNCHRONIZATION_FAILED = "Synchronization failed with exception "
        const val CATALOG_REFRESH_FAILED = "Catalog refresh failed, but no error message was found."
        const val STREAM_GENERIC_START_ERROR =
            "Internal error when downloading initial data to start the stream."
        const val NO_VISUAL_FOUND_MEDIA = "No visual found on media for the provided category."

        const val FAILED_REQUEST_HTTP = "request failed with http code"
        const val ITEMS_MESSAGE_NOT_FOUND = "FetchItemsWorker, but no error message was found."
        const val CATALOG_ERROR_NOT_FOUND = "FetchCatalogWorker, but no error message was found."
        const val ITEM_GROUP_MESSAGE_NOT_FOUND =
            "FetchItemGroupsWorker, but no error message was found."
        /**
         * Same text as LOGIN_REQUEST_CANCELLED.
         */
        const val LOGIN_CANCELLED = "Login request was cancelled."
        /**
         * Ends in a colon and space, leaving room for appended item detail.
         */
        const val ITEM_DOEST_HAVE_STREAM_MEDIAS =
            "This item can't be streamed it must be has at least a streaming media : "
        const val STREAM_MODE_IS_NOT_ENABLE =
            "You needs to enable the stream mode in the setup parameter before use it."
    }
}
