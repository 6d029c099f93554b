package com.sydalia.ui;

/**
 * An int result a call fills in for its caller.
 */
public class ResultHolder {
    public int value;
}
