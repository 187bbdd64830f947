/*
 * Passes listeners and message converters from the code that starts UmaOperationActivity to the
 * activity through static maps, because the intent carries only their string keys. Each add stores
 * its object under a fresh random UUID and returns that key. The lookups remove the entry, so a
 * key resolves once and a second lookup returns null. The class also holds a process-wide
 * operating flag.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UmaOperationHolder {
    public static Map<String, UmaDevKit.UmaOperationListener> operationListeners = new HashMap<String, UmaDevKit.UmaOperationListener>();
    public static Map<String, MessageConverter> messageConverters = new HashMap<String, MessageConverter>();
    /**
     * Shared by every operation; UmaOperationActivity only ever clears it, in each listener
     * callback and in onDestroy.
     */
    public static boolean operating = false;

    public static MessageConverter takeMessageConverter(final String messageConverterKey) {
        MessageConverter converter = messageConverters.get(messageConverterKey);
        messageConverters.remove(messageConverterKey);
        return converter;
    }

    public static String addMessageConverter(final MessageConverter messageConverter) {
        String key = UUID.randomUUID().toString();
        messageConverters.put(key, messageConverter);
        return key;
    }

    public static String addOperationListener(final UmaDevKit.UmaOperationListener operationListener) {
        String key = UUID.randomUUID().toString();
        operationListeners.put(key, operationListener);
        return key;
    }

    public static UmaDevKit.UmaOperationListener getOperationListener(final String listenerKey) {
        UmaDevKit.UmaOperationListener listener = operationListeners.get(listenerKey);
        operationListeners.remove(listenerKey);
        return listener;
    }

    public static boolean isOperating() {
        return operating;
    }

    public static void setOperating(boolean operating) {
        UmaOperationHolder.operating = operating;
    }
}
