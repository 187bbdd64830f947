/*
 * Enumerates three key types, UUID, PRIVATE and PUBLIC, with no data attached.
 */
package com.zennelor.nexsign.server.common.constants;

public enum KeyType {
    UUID, PRIVATE, PUBLIC
}
