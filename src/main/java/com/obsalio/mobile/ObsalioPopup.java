package com.obsalio.mobile;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup class which contains necessary properties for a popup and
 * its content.
 */

public class ObsalioPopup {

    // Pop up Id of the popup which is queried from Obsalio Server
    private String popupId;

    // Event type which trigger the popup. For example; openAppEvent or customEventName
    private String eventType;

    // Flag to indicate if user has seen this popup or not.
    private boolean isSeen;

    // HTML content of the popup. It is a paged-HTML which contains styling and other decorations.
    private String popupContentHtml;

    // Title of the popup. Used in Obsalio panel but not displayed in user-end.
    private String title;

    // Send date of the popup.
    private Date sendDate;

    // Create date of the popup.
    private Date createDate;

    // autoTriggerOption of the popup.
    private String autoTriggerOption;

    /**
     * Maps short event codes used by callers to the event names popups are keyed by.
     */
    public static class EventType {
        public static final String APP_OPENED = "e:ao";

        /**
         * Only "e:ao" is translated, giving "nm:OpenAppEvent". Any other name, custom events
         * included, is returned unchanged.
         */
        protected static String getRealEventName(String et) {
            if (APP_OPENED.equals(et)) {
                return "nm:OpenAppEvent";
            } else {
                return et;
            }
        }
    }

    /**
     * Builds a full-screen WebView on the UI thread, attaches it, then shows the popup in it.
     */
    public void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Keeps the soft keyboard hidden while the popup covers the activity.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // android.R.id.content is the activity's content root, so the MATCH_PARENT WebView
                // overlays the existing layout.
                ViewGroup lay = activity.findViewById(android.R.id.content);
                lay.addView(webView, lp);
                show(webView);
            }
        });
    }

    /**
     * Show this popup on an existing WebView.
     *
     * @param popupWebView WebView to show popup.
     */
    public void show(WebView popupWebView) {
        show(popupWebView, null);
    }

    /**
     * The WebView's context must be an Activity. Otherwise the cast throws ClassCastException,
     * which is not caught here.
     */
    public void show(final WebView popupWebView, final ObsalioWebViewCallback callback) {
        try {
            Activity activity = (Activity) popupWebView.getContext();
            // This setup is only queued on the UI thread. The reporting, cache update and list
            // removal below run on the calling thread, possibly before the page has loaded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // JavaScript is required for the jsEventHandler bridge. File and content
                    // access are turned off for the loaded HTML.
                    popupWebView.getSettings().setJavaScriptEnabled(true);
                    popupWebView.getSettings().setAllowFileAccess(false);
                    // setAllowContentAccess exists only from API 11, hence the check.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        popupWebView.getSettings().setAllowContentAccess(false);
                    }
                    // The HTML is supplied inline with an empty base URL and no history URL.
                    popupWebView.loadDataWithBaseURL("", popupContentHtml, "text/html", "UTF-8", "");

                    // From API 17, the page can reach only methods annotated @JavascriptInterface.
                    // Below that, the bridge is not added at all.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // A null createDate passes null as the time to the handler.
                        popupWebView.addJavascriptInterface(new JavascriptEventHandler(popupId ,(createDate != null) ? createDate.getTime() : null), "jsEventHandler");
                    }

                    popupWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage cm) {
                            Logging.warn("ObsalioPopupService", cm.message() + " -- From line "
                                    + cm.lineNumber() + " of "
                                    + cm.sourceId() );
                            // Returning true marks the console message as handled after it is
                            // logged as a warning.
                            return true;
                        }

                    });

                    popupWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // With a callback, the caller decides URL handling. Without one, the
                            // default WebViewClient behaviour applies.
                            if (callback != null) {
                                return callback.shouldOverrideUrlLoading(view, url);
                            } else {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(popupWebView, url);
                        }
                    });
                }
            });
            // Shown-event payload: installation id, popup id, type POPUP and the creation time in
            // epoch milliseconds, left out when createDate is null.
            JSONObject eventData = new JSONObject();
            eventData.put("iid", Obsalio.getInstallationID());
            eventData.put("pid", popupId);
            eventData.put("pt", "POPUP");
            eventData.putOpt("pcdt", (this.createDate != null) ? this.createDate.getTime() : null);

            // Report to Obsalio that the popup was shown.
            ObsalioEvent.sendEvent("nm:PopupShownEvent", eventData);

            // Drops this popup from the cached list unless its autoTriggerOption is EVERYTIME.
            ObsalioPopupService.updateCache(this);

            // Locks the same map that updateEventMap writes under, so removal does not overlap an
            // update. An event with nothing left to show leaves the map.
            synchronized (ObsalioPopupService.DESERVED_EVENT_POPUPS) {
                List<ObsalioPopup> lis = ObsalioPopupService.DESERVED_EVENT_POPUPS.get(eventType);
                if (lis != null && lis.contains(this)) {
                    lis.remove(this);
                    if (lis.isEmpty()) {
                        ObsalioPopupService.DESERVED_EVENT_POPUPS.remove(eventType);
                    }
                }
            }

        } catch (JSONException e) {
            // Failures are only logged. show returns normally and the queued UI setup still runs.
            Logging.error("ObsalioPopup", "ObsalioUser can not be read!", e);
        } catch (ObsalioException e) {
            Logging.error("ObsalioPopup", "ObsalioUser can not be read or pop up read event can not be sent!", e);
        }
    }

    /**
     * @return Id of the popup which is queried from Obsalio Server
     */
    public String getPopupId() {
        return popupId;
    }

    /**
     * @param popupId Id of the popup which is queried from Obsalio Server
     */
    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    /**
     * @return Flag to indicate if user has seen this popup or not.
     */
    public boolean getIsSeen() {
        return isSeen;
    }

    /**
     * @param isSeen Flag to indicate if user has seen this popup or not.
     */
    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    /**
     * @return The event type which trigger the popup. For example; openAppEvent or customEventName.
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @param eventType The event type which trigger the popup. For example; openAppEvent or customEventName.
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @return HTML content of the popup.
     */
    public String getPopupContentHtml() {
        return popupContentHtml;
    }

    /**
     * @param popupContentHtml HTML content of the popup.
     */
    public void setPopupContentHtml(String popupContentHtml) {
        this.popupContentHtml = popupContentHtml;
    }

    /**
     * @return Title of the popup.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Title of the popup. Used in Obsalio panel but not displayed in user-end.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return Send date of the popup.
     */
    public Date getSendDate() {
        return sendDate;
    }

    /**
     * Send date of the popup.
     */
    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * @return Create date of the popup.
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Create date of the popup.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Writes the same field as setIsSeen.
     */
    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    protected String getAutoTriggerOption() {
        return autoTriggerOption;
    }

    protected void setAutoTriggerOption(String autoTriggerOption) {
        this.autoTriggerOption = autoTriggerOption;
    }

}
