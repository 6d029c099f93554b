/*
 * Declares an empty class with no fields or methods.
 */
package com.pages.ussd;

public class UssdPlaceholder {
}
