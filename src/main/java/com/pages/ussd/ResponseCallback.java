/*
 * Receives the HTTP status code and body string from UssdRequests calls.
 */
package com.pages.ussd;

public interface ResponseCallback {
    public void onResponse(int code, String body);
}
