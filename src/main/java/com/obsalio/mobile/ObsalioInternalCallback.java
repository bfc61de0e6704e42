package com.obsalio.mobile;

/**
 * ObsalioInternalCallback is a class which help you to call internal Callbacks of user callbacks
 */
abstract class ObsalioInternalCallback {

    /**
     * This is for SDK internal Callback
     */
    final static <T> void innerCallback(ObsalioCallback<T> callback, T result, ObsalioException e) {
        // A non-null exception wins: onFail is called and result is ignored. The callback must not
        // be null.
        if (e == null) {
            callback.onSuccess(result);
        } else {
            callback.onFail(e);
        }
    }
}
