/*
 * Bridges JavaScript calls to the APXManager catalogue, download and reader SDK for a Cordova app.
 * execute maps each action name to a private handler, which reads its string arguments by
 * position. Most handlers call an APXManager static with an anonymous listener and answer the JS
 * side through the CallbackContext once that listener fires. setServer must run before
 * setupParameters, because setupParameter registers the server stored in apxServer. Items become
 * JSON through fromApxItemToJson, whose download state arrives asynchronously, and
 * fromApxItemListToJsonArray gathers those per-item callbacks into one array.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.tornemex.adr.ADRDocumentManagerListener;
import com.tornemex.paxsdk.APXCallbackListener;
import com.tornemex.paxsdk.APXDownloadListener;
import com.tornemex.paxsdk.APXDownloadVisualListener;
import com.tornemex.paxsdk.APXError;
import com.tornemex.paxsdk.APXManager;
import com.tornemex.paxsdk.APXProgressListener;
import com.tornemex.paxsdk.APXServer;
import com.tornemex.paxsdk.APXSetupParameter;
import com.tornemex.paxsdk.criteria.APXCriteria;
import com.tornemex.paxsdk.criteria.APXDownloadedCriteria;
import com.tornemex.paxsdk.criteria.APXDownloadingCriteria;
import com.tornemex.paxsdk.criteria.APXItemGroupCriteria;
import com.tornemex.paxsdk.criteria.APXNotDownloadedCriteria;
import com.tornemex.paxsdk.criteria.APXOrCriteria;
import com.tornemex.paxsdk.criteria.APXReadCriteria;
import com.tornemex.paxsdk.criteria.APXUnreadCriteria;
import com.tornemex.paxsdk.model.APXItem;
import com.tornemex.paxsdk.model.APXItemGroup;
import com.tornemex.paxsdk.model.APXReaderType;
import com.tornemex.paxsdk.model.APXVisual;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptivePlugin extends CordovaPlugin {
    private String LOG_TAG = "AdaptivePlugin";
    /**
     * Application captured in initialize and handed to APXSetupParameter by setupParameter.
     */
    private Application application;
    /**
     * Server built by the last successful setServer; a setServer that fails to parse its URL
     * leaves the previous value in place. setupParameter wraps it in a one-element server list.
     */
    private APXServer apxServer;
    /**
     * Activity captured in initialize; openItem passes it to openWithPressReader as the activity
     * the reader opens from.
     */
    private Activity mActivity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.application = cordova.getActivity().getApplication();
        this.mActivity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The action names are the strings sent from JavaScript. An unknown action returns false,
        // and Cordova answers it as an invalid action.
        switch (action) {
            case "setServer":
                // Arguments arrive as a JSON array; getString(0) throws JSONException when the
                // index is missing, and execute passes that on to Cordova.
                setServer(args.getString(0), callbackContext);
                break;

            case "setupParameters":
                // The first argument is the application id and the second the licence key.
                setupParameter(args.getString(0), args.getString(1), callbackContext);
                break;

            case "login":
                // The first argument is the token and the second the password.
                login(args.getString(0), args.getString(1), callbackContext);
                break;

            case "logout":
                logout(callbackContext);
                break;

            case "refreshCatalog":
                refreshCatalog(callbackContext);
                break;

            case "getAllItems":
                getAllItems(callbackContext);
                break;

            case "getItem":
                getItem(args.getString(0), callbackContext);
                break;

            case "fetchCoverForItem":
                fetchCoverForItem(args.getString(0), callbackContext);
                break;

            case "download":
                download(args.getString(0), callbackContext);
                break;

            case "downloadProgress":
                downloadProgress(args.getString(0), callbackContext);
                break;

            case "openWithPressRead":
                openWithPressRead(args.getString(0), callbackContext);
                break;

            case "deleteItem":
                deleteItem(args.getString(0), callbackContext);
                break;

            case "pauseDownload":
                pauseDownload(args.getString(0), callbackContext);
                break;

            case "cancelDownload":
                cancelDownload(args.getString(0), callbackContext);
                break;

            case "getItemsWithCriteria":
                getItemsWithCriteria(args.getString(0), callbackContext);
                break;

            default:
                return false;
        }
        // Each known action's handler answers through callbackContext on its own.
        return true;
    }

    /**
     * Parses serverUrl with java.net.URL. A string with no known protocol, such as "example",
     * throws MalformedURLException, and the error result carries its message.
     */
    private void setServer(String serverUrl, CallbackContext callbackContext) {
        try {
            // apxServer is assigned only when parsing succeeds, so the OK below and the logged
            // base URL refer to the new server.
            apxServer = new APXServer(new URL(serverUrl));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "setServer success"));
            Log.d(LOG_TAG, "setServer success : " + apxServer.getServerBaseURL().toString());

        } catch (MalformedURLException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
            e.printStackTrace();
            Log.d(LOG_TAG, "setServer failure : " + e.getMessage());
        }
    }

    /**
     * Builds the setup parameters from the application, the id and the server from setServer, sets
     * the licence key on the nested reader parameter, then configures APXManager. Any exception in
     * those two steps becomes an error result carrying its message.
     */
    private void setupParameter(String applicationId, String licence, CallbackContext callbackContext) {
        // A one-element list holding the server from setServer, so setServer has to be called
        // first.
        List<APXServer> serverList = new ArrayList<APXServer>();
        serverList.add(this.apxServer);
        APXSetupParameter params = new APXSetupParameter(this.application, applicationId, serverList);

        try {
            // The licence goes on the nested parameter before setupAPXManager reads params.
            params.getAdrSetupParameter().setLicenceKey(licence);
            APXManager.setupAPXManager(params);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "setupParameter success"));
            Log.d(LOG_TAG, "setupParameter success" + params.getAdrSetupParameter().toString());
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
            e.printStackTrace();
            Log.d(LOG_TAG, "setupParameter failure : " + e.getMessage());
        }
    }

    /**
     * Asks the SDK to log in with the token and the metadata map. The reply comes from the
     * listener, not from this method.
     */
    private void login(String token, String password, CallbackContext callbackContext) {
        Map<String, String> userMetadata = new HashMap<>();
        // The password is stored under the key "status" in the user metadata passed to the SDK.
        userMetadata.put("status", password);
        APXManager.login(token, userMetadata, new APXCallbackListener<Boolean>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                Log.d(LOG_TAG, "login failure : " + apxError.toString());
            }

            @Override
            public void onSuccess(Boolean loggedIn) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "login success"));
                Log.d(LOG_TAG, "login success");
            }
        });
    }

    /**
     * logout is called synchronously, so the reply is sent right after it returns. A thrown
     * exception becomes an error result carrying its message.
     */
    private void logout(CallbackContext callbackContext) {
        try {
            APXManager.logout();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "logout success"));
            Log.d(LOG_TAG, "logout success");
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
            Log.d(LOG_TAG, "logout failure");
        }
    }

    private void refreshCatalog(CallbackContext callbackContext) {
        // Answers with the plain string "OK" once the SDK reports the refresh. An SDK error is
        // sent as its toString text.
        APXManager.refreshCatalog(new APXCallbackListener<Boolean>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                Log.d(LOG_TAG, "refreshCatalog failure : " + apxError.toString());
            }

            @Override
            public void onSuccess(Boolean refreshed) {
                Log.d(LOG_TAG, "refreshCatalog success");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            }
        });
    }

    /**
     * Queries with an OR of not-downloaded, downloaded, unread and read, so an item in either
     * state of each pair matches. Answers with one JSON array holding all of them.
     */
    private void getAllItems(CallbackContext callbackContext) {
        APXNotDownloadedCriteria notDownloaded = new APXNotDownloadedCriteria();
        APXDownloadedCriteria downloaded = new APXDownloadedCriteria();
        APXUnreadCriteria unRead = new APXUnreadCriteria();
        APXReadCriteria read = new APXReadCriteria();

        ArrayList<APXCriteria> criteriaList = new ArrayList<>();
        criteriaList.add(notDownloaded);
        criteriaList.add(downloaded);
        criteriaList.add(unRead);
        criteriaList.add(read);

        APXOrCriteria orCriteria = new APXOrCriteria(criteriaList);

        APXManager.itemsWithCriteria(orCriteria, new APXCallbackListener<List<APXItem>>() {
            @Override
            public void onSuccess(List<APXItem> apxItems) {
                try {
                    // initialize and return item list to JS
                    fromApxItemListToJsonArray(apxItems, new ListItemsToJSONHandler() {
                        @Override
                        public void cb(JSONArray apxListItemJsonArray) {
                            // This handler runs once, after the last item's download state
                            // arrives, so JS receives the complete array.
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, apxListItemJsonArray));
                            Log.d(LOG_TAG, "getAllItems :" + apxItems.size());
                            Log.d(LOG_TAG, "apxListItemJsonArray :" + apxListItemJsonArray.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }
        });
    }

    /**
     * Runs the same all-states query as getAllItems, then keeps only the items whose uuid equals
     * the identifier from JS.
     */
    private void getItem(String itemIdentifier, CallbackContext callbackContext) {
        APXNotDownloadedCriteria notDownloaded = new APXNotDownloadedCriteria();
        APXDownloadedCriteria downloaded = new APXDownloadedCriteria();
        APXUnreadCriteria unRead = new APXUnreadCriteria();
        APXReadCriteria read = new APXReadCriteria();

        ArrayList<APXCriteria> criteriaList = new ArrayList<>();
        criteriaList.add(notDownloaded);
        criteriaList.add(downloaded);
        criteriaList.add(unRead);
        criteriaList.add(read);

        APXOrCriteria orCriteria = new APXOrCriteria(criteriaList);

        APXManager.itemsWithCriteria(orCriteria, new APXCallbackListener<List<APXItem>>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }

            @Override
            public void onSuccess(List<APXItem> apxItems) {
                for (APXItem apxItem : apxItems) {
                    // Objects.equals compares without throwing when getUuid returns null.
                    if (Objects.equals(apxItem.getUuid(), itemIdentifier)) {
                        try {
                            Log.d(LOG_TAG, "getItem :" + itemIdentifier + " success");
                            // The OK result is sent from the download-state callback inside
                            // fromApxItemToJson, not at this point.
                            fromApxItemToJson(apxItem, apxItemJSON ->
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, apxItemJSON)));
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Carries one converted item out of fromApxItemToJson, which can finish only after the
     * asynchronous download state arrives.
     */
    interface ItemToJSONHandler {
        void cb(JSONObject apxItemJSON);
    }

    /**
     * Carries the finished array out of fromApxItemListToJsonArray once every item has reported.
     */
    interface ListItemsToJSONHandler {
        void cb(JSONArray apxListItemJson);
    }

    /**
     * Puts six fields synchronously, then waits for getDownloadState and adds downloadState before
     * calling handler. A JSONException from the first puts is thrown to the caller. One raised
     * inside the state callback is only printed, and handler is not called.
     */
    private void fromApxItemToJson(APXItem apxItem, ItemToJSONHandler handler) throws JSONException {
        JSONObject apxItemToJson = new JSONObject();
        apxItemToJson.put("title", apxItem.getTitle());
        apxItemToJson.put("uuid", apxItem.getUuid());
        apxItemToJson.put("itemDescription", apxItem.getDescription());
        apxItemToJson.put("publishedDate", apxItem.getPublishDate());
        apxItemToJson.put("isRtl", apxItem.isRtl());
        apxItemToJson.put("size", apxItem.size());
        // the download state is delivered asynchronously
        apxItem.getDownloadState(state -> {
            try {
                apxItemToJson.put("downloadState", state);
                handler.cb(apxItemToJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Converts each item and calls handler once, when the last conversion reports. Items are
     * appended in the order their state callbacks arrive, which need not be list order. Example:
     * with three items the counter goes 1, 2, 3, and only the call that reaches 3 hands over the
     * array.
     */
    private void fromApxItemListToJsonArray(List<APXItem> apxItems, ListItemsToJSONHandler handler ) throws JSONException {

        // Atomic, so each callback gets a distinct count even if callbacks run concurrently.
        final AtomicInteger convertedCount = new AtomicInteger(0);
        // An empty list needs the early return below: with no items no conversion callback runs,
        // so the count check would never fire.
        JSONArray listItems = new JSONArray();

        // no item to convert: answer right away with the empty array
        if (apxItems.isEmpty()) {
            handler.cb(listItems);
            return;
        }

        for (APXItem apxItem : apxItems) {
            fromApxItemToJson(apxItem, new ItemToJSONHandler() {
                @Override
                public void cb(JSONObject apxItemToJson) {
                    int converted = convertedCount.incrementAndGet();
                    listItems.put(apxItemToJson);
                    // the array is handed over once every item has been converted
                    if (converted == apxItems.size()) {
                        handler.cb(listItems);
                    }
                }
            });
        }
    }

    /**
     * Answers with the cover's URL once the SDK reports the visual as downloaded; the bitmap
     * itself is only logged. The start event only logs, and a failure sends the error's toString
     * text.
     */
    private void fetchCoverForItem(String itemIdentifier, CallbackContext callbackContext) {
        APXDownloadVisualListener listener =
                new APXDownloadVisualListener() {
                    @Override
                    public void onDownloadVisualStart(APXVisual visual) {
                        Log.d(LOG_TAG, "download starting");
                    }

                    @Override
                    public void onDownloadVisualSuccess(Bitmap bitmap, APXVisual apxVisual) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, apxVisual.getUrl()));
                        Log.d(LOG_TAG, "download cover success : " + bitmap.toString() + "\n" + apxVisual.toString());

                    }

                    @Override
                    public void onDownloadVisualFailed(APXError apxError, APXVisual visual) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                        Log.d(LOG_TAG, "download failed : " + apxError);
                    }
                };
        APXManager.fetchCoverForItem(itemIdentifier, listener);
    }

    /**
     * Copies category, height, width, url, file size and item id of a visual into a flat
     * JSONObject. Any JSONException from put reaches the caller.
     */
    public JSONObject fromAPXVisualToJson(APXVisual visual) throws JSONException {
        JSONObject visualJson = new JSONObject();
        visualJson.put("category", visual.getCategory());
        visualJson.put("height", visual.getHeight());
        visualJson.put("width", visual.getWidth());
        visualJson.put("url", visual.getUrl());
        visualJson.put("fileSize", visual.getFileSize());
        visualJson.put("itemId", visual.getItemId());
        return visualJson;
    }

    /**
     * Resolves the identifier with itemById first, because APXManager.download takes the item
     * object. A lookup error is answered here, and downloadItem answers every later outcome.
     */
    private void download(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                Log.d(LOG_TAG, "download failed : " + apxError);
            }

            @Override
            public void onSuccess(APXItem apxItem) {
                downloadItem(apxItem, callbackContext);
            }
        });

    }

    /**
     * Looks the item up, then registers a progress listener. Each onProgress call logs the value
     * with the uuid and sends the float as an OK result.
     */
    private void downloadProgress(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                Log.d(LOG_TAG, "download failed : " + apxError);

            }

            @Override
            public void onSuccess(APXItem apxItem) {
                APXManager.getDownloadProgress(apxItem, new APXProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        Log.d(LOG_TAG, "download progress : " + apxItem.getUuid() + ", progress: " + progress);
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, progress));
                    }
                });
            }
        });
    }

    /**
     * Starts the SDK download and answers from onDownloadEnd. The start event is ignored.
     */
    private void downloadItem(APXItem apxItem, CallbackContext callbackContext) {
        Log.d(LOG_TAG, "download item : " + apxItem.getUuid());
        APXManager.download(apxItem, new APXDownloadListener() {
            @Override
            public void onDownloadStart(APXItem apxItem, String docUuid) {}

            @Override
            public void onDownloadEnd(APXItem apxItem, String docUuid, CompletionType completionType, APXError apxError) {

                // Complete converts the item, with its current download state, into JSON for the
                // OK reply. Cancelled only logs, and any other completion type sends apxError's
                // text.
                if (completionType.equals(CompletionType.Complete)){
                    try {
                        fromApxItemToJson(apxItem, new ItemToJSONHandler() {
                            @Override
                            public void cb(JSONObject apxItemToJson) {
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, apxItemToJson));
                                Log.d(LOG_TAG, "download success : " + apxItemToJson);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (completionType.equals(CompletionType.Cancelled)){
                    Log.d(LOG_TAG, "download cancelled");
                }else{
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
                    Log.d(LOG_TAG, "download failed : " + apxError);
                }
            }
        });
    }

    /**
     * The OK reply is sent as soon as deleteItem returns. A lookup error is sent as an error result.
     */
    private void deleteItem(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }

            @Override
            public void onSuccess(APXItem apxItem) {
                APXManager.deleteItem(apxItem);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "item " + apxItem.getUuid() + " deleted"));
                Log.d(LOG_TAG, "delete item " + apxItem.getUuid() + " success");
            }
        });
    }

    /**
     * Follows the same lookup-then-act shape as deleteItem: the identifier is resolved with
     * itemById because pauseDownload takes the item object.
     */
    private void pauseDownload(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }

            @Override
            public void onSuccess(APXItem apxItem) {
                // The OK reply follows the pauseDownload call directly. A lookup error is sent as an
                // error result.
                APXManager.pauseDownload(apxItem);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "downloading item : " + apxItem.getUuid() + " paused"));
                Log.d(LOG_TAG, "pause download " + apxItem.getUuid() + " success");
            }
        });
    }

    /**
     * Follows the same lookup-then-act shape as pauseDownload, with cancelDownload as the action.
     */
    private void cancelDownload(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }

            @Override
            public void onSuccess(APXItem apxItem) {
                // The OK reply follows the cancelDownload call directly. A lookup error is sent as an
                // error result.
                APXManager.cancelDownload(apxItem);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "downloading item : " + apxItem.getUuid() + " cancelled"));
                Log.d(LOG_TAG, "cancel download " + apxItem.getUuid() + " success");
            }
        });
    }

    /**
     * Opens the item only after a successful lookup. A lookup error is sent as an error result.
     */
    private void openWithPressRead(String itemIdentifier, CallbackContext callbackContext) {
        APXManager.itemById(itemIdentifier, new APXCallbackListener<APXItem>() {
            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }

            @Override
            public void onSuccess(APXItem apxItem) {
                openItem(apxItem, callbackContext);
            }
        });
    }

    /**
     * Picks the reader type from the item's main media, asks the item for the open info matching
     * that type, and opens it from mActivity. Only onDocumentOpened with the document uuid answers
     * JS. Every other listener event, the issue events included, is only logged.
     */
    private void openItem(APXItem apxItem, CallbackContext callbackContext) {
        Log.d(LOG_TAG, "open item : " + apxItem.getUuid());
        APXReaderType readerType = apxItem.readerTypeForMainMedia();

        APXManager.openWithPressReader(apxItem.getOpenInfoUsingReaderType(readerType), new ADRDocumentManagerListener() {
            @Override
            public void onPageClosed(int page) {
                Log.d(LOG_TAG, "onPageClosed :" + page);
            }

            @Override
            public void onContentDisplayed(String contentId) {
                Log.d(LOG_TAG, "onContentDisplayed :" + contentId);
            }

            @Override
            public void onContentClosed(String contentId) {
                Log.d(LOG_TAG, "onContentClosed :" + contentId);
            }

            @Override
            public void onDocumentOpened(String documentUuid) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, documentUuid));
                Log.d(LOG_TAG, "onDocumentOpened :" + documentUuid);
            }

            @Override
            public void onPasswordIssue() {
                Log.d(LOG_TAG, "onPasswordIssue");
            }

            @Override
            public void onEncryptionIssue() {
                Log.d(LOG_TAG, "onEncryptionIssue");
            }

            @Override
            public void onDocumentIssue(String message) {
                Log.d(LOG_TAG, "onDocumentIssue :" + message);
            }

            @Override
            public void onIOIssue(String message) {
                Log.d(LOG_TAG, "onIOIssue :" + message);
            }

            @Override
            public void onUnknownDocumentIssue(String message) {
                Log.d(LOG_TAG, "onUnknownDocumentIssue :" + message);
            }

            @Override
            public void onPageDisplayed(int page) {
                Log.d(LOG_TAG, "onPageDisplayed :" + page);
            }

            @Override
            public void onHandleExternalLink(Uri uri) {
                Log.d(LOG_TAG, "onHandleExternalLink :" + uri.toString());
            }

            @Override
            public void onHandleContentClick(Uri uri, int page) {
                Log.d(LOG_TAG, "onHandleContentClick :" + uri);
            }

            // This page-count overload only logs; the reply comes from the String overload above.
            @Override
            public void onDocumentOpened(int pageCount) {
                Log.d(LOG_TAG, "onDocumentOpened :" + pageCount);
            }

            @Override
            public void onDocumentClosed() {
                Log.d(LOG_TAG, "onDocumentClosed");
            }

        }, mActivity);
    }

    /**
     * Maps a criteria name from JS to one SDK criteria and answers with the matching items as a
     * JSON array. Five plain names map one to one. Names with a group or language prefix are
     * matched against the item groups by name.
     */
    private void getItemsWithCriteria(String criteriaString, CallbackContext callbackContext) {

        APXCriteria criteria = null;

        switch (criteriaString) {
            case "APXUnreadCriteria":
                criteria = new APXUnreadCriteria();
                break;
            case "APXReadCriteria":
                criteria = new APXReadCriteria();
                break;
            case "APXDownloadedCriteria":
                criteria = new APXDownloadedCriteria();
                break;
            case "APXNotDownloadedCriteria":
                criteria = new APXNotDownloadedCriteria();
                break;
            case "APXDownloadingCriteria":
                criteria = new APXDownloadingCriteria();
                break;
            default:
                if (criteriaString.startsWith("APXItemGroupCriteria")) {
                    // The group name follows the prefix, so "APXItemGroupCriteria-News" gives
                    // "News". Every group is checked, so if two groups share the name, the last
                    // one wins.
                    String category = criteriaString.replace("APXItemGroupCriteria-", "");
                    for (APXItemGroup itemGroup : APXManager.allItemGroupsSync()) {
                        if (Objects.equals(itemGroup.getName(), category)) {
                            criteria = new APXItemGroupCriteria(itemGroup);
                        }
                    }
                } else if (criteriaString.startsWith("APXLanguageCriteria")) {
                    // "APXLanguageCriteria-french" becomes "french" here, and the capitalizing
                    // below turns it into "French" before the group lookup.
                    String languageCandidate = criteriaString.replace("APXLanguageCriteria-", "");
                    // group names are capitalized
                    String language = languageCandidate.substring(0, 1).toUpperCase() + languageCandidate.substring(1);
                    for (APXItemGroup itemGroup : APXManager.allItemGroupsSync()) {
                        if (Objects.equals(itemGroup.getName(), language)) {
                            criteria = new APXItemGroupCriteria(itemGroup);
                        }
                    }
                }
                break;
        }
        // The query runs after the switch with the chosen criteria. The reply path matches
        // getAllItems: one OK result carrying the full array once every item has been converted.
        APXManager.itemsWithCriteria(criteria, new APXCallbackListener<List<APXItem>>() {

            @Override
            public void onSuccess(List<APXItem> apxItems) {
                try {
                    // initialize and return item list to JS
                    fromApxItemListToJsonArray(apxItems, new ListItemsToJSONHandler() {
                        @Override
                        public void cb(JSONArray jsonArray) {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonArray));
                            Log.d(LOG_TAG, "getItemWithCriteria : " + criteriaString + " success");
                            Log.d(LOG_TAG, "jsonArray : " + jsonArray.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APXError apxError) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, apxError.toString()));
            }
        });
    }
}
