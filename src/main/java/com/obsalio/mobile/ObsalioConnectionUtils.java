/*
 * Sends API requests and returns the response body as a string once the status and body pass the
 * checks. Both request methods follow one path: build the parameter list, append it to the URL,
 * execute with a new DefaultHttpClient configured by getHttpParams, read the body with
 * getResponseContent, then let checkServerMessage decide whether to throw. The three timeout
 * fields are static state shared by every request, and the public setters change them for all
 * later calls. Each request method calls Obsalio.checkApiKey before doing anything else.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.ObsalioMobileConstants;
import com.obsalio.mobile.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Obsalio API calls: fixed SDK parameters followed by the caller's attributes, all
 * URL-encoded as UTF-8 into the query string. HTTP and server failures become ObsalioException.
 */
public class ObsalioConnectionUtils {
    /**
     * Timeouts in milliseconds, read by getHttpParams on each request: the wait for a connection
     * from the manager, the connect timeout, and the socket read timeout.
     */
    private static long CONN_MGR_TIMEOUT = 15000;
    private static int CONNECTION_TIMEOUT = 15000;
    private static int SOCKET_TIMEOUT = 50000;

    /**
     * Parameters travel only in the query string; no request entity is set on the POST. Unlike the
     * GET, it also sends the security token as the "st" parameter.
     */
    static String makePostRequest(String url, Map<String, String> attributeMap) throws ObsalioException {
        Obsalio.checkApiKey();
        // A null map is treated as empty, so only the fixed parameters are sent.
        if (attributeMap == null) {
            attributeMap = new HashMap<String, String>();
        }
        // The fixed pairs go first, and the LinkedList keeps insertion order, so caller keys
        // follow in the map's iteration order. A caller key equal to a fixed name such as "sid"
        // adds a second pair rather than replacing the first.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("sdk", "android"));
        params.add(new BasicNameValuePair("sdkVersion", ObsalioMobileConstants.OBSALIO_SDK_VERSION));
        // The same security token is also sent later in the X-obsalio-api-key header.
        params.add(new BasicNameValuePair("st", Obsalio.getSecurityToken(Obsalio.getContext())));
        params.add(new BasicNameValuePair("iid", Obsalio.getInstallationID()));
        params.add(new BasicNameValuePair("sid", Session.getSessionId()));

        Set<String> keys = attributeMap.keySet();
        for (String key : keys) {
            params.add(new BasicNameValuePair(key, attributeMap.get(key)));
        }

        // encode params as query string
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        if (!url.endsWith("?"))
            url += "?";

        url += paramString;
        try {
            // A new client is made for each call, so connections are not reused between requests.
            // The timeouts are whatever the static fields hold at this moment.
            HttpClient client = new DefaultHttpClient(getHttpParams());
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
            httpPost.addHeader("X-obsalio-sdk", "android");
            httpPost.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);
            httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");

            HttpResponse response = client.execute(httpPost);
            // The status is read before the body so that checkServerMessage can judge both. The
            // body is read for every status, including error statuses.
            int statusCode = response.getStatusLine().getStatusCode();
            String respContent = getResponseContent(response);
            checkServerMessage(respContent, statusCode);
            return respContent;
        } catch (ClientProtocolException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                    "Client Protol Exception when connecting to Obsalio.");
        } catch (IOException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
                    "IO Exception occurred when posting request.");
        } catch (ObsalioException e) {
            throw e;
        } catch (Exception e) {
            throw new ObsalioRuntimeException("Exception occurred while executing your request. Probably Obsalio api call code is written on a main thread." +
                    " Network operations must work on background threads on Android SDK version 3.1 or higher.", e);
        }
    }

    /**
     * Follows the same flow as makePostRequest, but without the "st" parameter or the Content-Type
     * header. The token is still sent in the api-key header.
     */
    static String makeGetRequest(String url, Map<String, String> attributeMap) throws ObsalioException {
        Obsalio.checkApiKey();
        if (attributeMap == null) {
            attributeMap = new HashMap<String, String>();
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("sdk", "android"));
        params.add(new BasicNameValuePair("sdkVersion", ObsalioMobileConstants.OBSALIO_SDK_VERSION));
        params.add(new BasicNameValuePair("iid", Obsalio.getInstallationID()));
        params.add(new BasicNameValuePair("sid", Session.getSessionId()));

        Set<String> keys = attributeMap.keySet();
        for (String key : keys) {
            params.add(new BasicNameValuePair(key, attributeMap.get(key)));
        }

        // encode params as query string
        String paramString = URLEncodedUtils.format(params, "UTF-8");

        if (!url.endsWith("?"))
            url += "?";

        url += paramString;
        try {
            HttpClient client = new DefaultHttpClient(getHttpParams());
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
            httpGet.addHeader("X-obsalio-sdk", "android");
            httpGet.addHeader("X-obsalio-sdk-version", ObsalioMobileConstants.OBSALIO_SDK_VERSION);

            HttpResponse response = client.execute(httpGet);
            // A null response yields "" and skips checkServerMessage entirely.
            if (response == null) {
                return "";
            }
            int statusCode = response.getStatusLine().getStatusCode();
            String respContent = getResponseContent(response);
            checkServerMessage(respContent, statusCode);
            return respContent;
        } catch (ClientProtocolException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                    "Client Protol Exception when connecting to Obsalio.");
        } catch (IOException e) {
            throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION,
                    "IO Exception occurred when posting request.");
        } catch (ObsalioException e) {
            throw e;
        } catch (Exception e) {
            throw new ObsalioRuntimeException("Exception occurred while executing your request. Probably Obsalio api call code is written on a main thread." +
                    " Network operations must work on background threads on Android SDK version 3.1 or higher.", e);
        }
    }

    /**
     * Reads the body as UTF-8 and joins the lines with no separator, so "a\nb" becomes "ab". With
     * no entity it returns "". Read errors are logged and thrown, so no part of a body is returned.
     */
    static String getResponseContent(HttpResponse response) throws IOException {
        String respContent = "";
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            try {
                InputStream instream = entity.getContent();
                String line = "";
                // "utf8" is a charset alias that Java accepts for UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf8"));

                while ((line = reader.readLine()) != null) {
                    respContent += line;
                }
                instream.close();
            } catch (Exception e) {
                Logging.error("parse", "Error is: " + e);
                // A plain rethrow compiles against "throws IOException" because Java's precise
                // rethrow sees that the try body only throws IOException or unchecked exceptions.
                throw e;
            }
        }
        return respContent;
    }

    /**
     * A blank body skips every check, even for status 500. A body that is not a JSON object is
     * only logged on a 200, so the call returns normally; with any other status it fails. Status
     * 400 or 500 uses the server's "message" if present, and any other non-200 gets a generic
     * message. On a 200, only codes "5001" and "5003" raise an error.
     */
    private static void checkServerMessage(String respContent, int statusCode) throws ObsalioException {
        if (StringUtils.isNotBlank(respContent)) {
            try {
                // The body is parsed before any status check, so a non-JSON body jumps straight to
                // the JSONException handler, whatever the status.
                JSONObject responseJson = new JSONObject(respContent);
                // Example: status 400 with {"message":"bad key"} throws with "bad key". Status 404
                // with {"message":"x"} ignores the message and throws the generic text containing
                // 404.
                if (statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    if (responseJson.has("message")) {
                        throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                responseJson.getString("message"));
                    } else {
                        throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                                "Http exception occurred with HTTP Code : " + statusCode);
                    }
                } else if (statusCode != HttpStatus.SC_OK) {
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                            "Http exception occurred with HTTP Code : " + statusCode);
                } else if (responseJson.has("code") && responseJson.has("message")) {
                    String code = responseJson.getString("code");
                    String message = responseJson.getString("message");
                    // Both codes map to EC_LIMIT_EXCEEDED. Any other code on a 200, such as
                    // "4000", returns normally.
                    if (code.equals("5001")) {
                        throw new ObsalioException(ObsalioException.ErrorCode.EC_LIMIT_EXCEEDED, message);
                    } else if (code.equals("5003")) {
                        throw new ObsalioException(ObsalioException.ErrorCode.EC_LIMIT_EXCEEDED, message);
                    }
                }
            } catch (JSONException e) {
                Logging.error("ObsalioConnectionUtils", "Can not read message", e);
                if (statusCode != HttpStatus.SC_OK) {
                    throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION,
                            "Http exception occurred with HTTP Code : " + statusCode);
                }
            }
        }
    }

    /**
     * Built fresh for each request from the static fields, so a setter call applies from the next
     * request onward.
     */
    private static HttpParams getHttpParams() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
        ConnManagerParams.setTimeout(httpParams, CONN_MGR_TIMEOUT);
        return httpParams;
    }

    /**
     * Values of 5000 or less are ignored. One value sets both the connect and the
     * connection-manager timeouts. The int cast wraps values above Integer.MAX_VALUE, so
     * 2147483648 becomes -2147483648 for the connect timeout.
     */
    public static void setConnectionTimeout(long milliSeconds) {
        if (milliSeconds > 5000) {
            CONN_MGR_TIMEOUT = milliSeconds;
            CONNECTION_TIMEOUT = (int) milliSeconds;
        }
    }

    /**
     * Values of 10000 or less are ignored, so the read timeout can only be raised above 10
     * seconds. For example, 8000 leaves the current value unchanged.
     */
    public static void setReadTimeout(int milliSeconds) {
        if (milliSeconds > 10000) {
            SOCKET_TIMEOUT = milliSeconds;
        }
    }
}
