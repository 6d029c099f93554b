/*
 * Holds a success flag and a message string, with no behaviour.
 */
package com.pages.ussd;

public class UssdResult {

    public boolean success;
    public String message;
}
