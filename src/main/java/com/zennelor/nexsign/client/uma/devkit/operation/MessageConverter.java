/*
 * Declares one hook that rewrites a response string into another format.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

public interface MessageConverter { String processResponse(String oldFormat); }
