/*
 * Stores and reads UTF-8 strings in the WBC secure storage. Each call asks UmaStorageKit for a new
 * storage instance. Keys and values are converted with Kotlin's default UTF-8 charset. When no
 * storage is returned, the boolean calls give false and getData gives null.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.storage

import android.content.Context
import com.zennelor.nexsign.client.uma.storage.UmaStorageKit

/**
 * The app's key-value strings in the white-box (WBC) secure storage.
 */
object UmaWbcStorage {
    private fun storage(context: Context) =
        UmaStorageKit.newSecureStorage(context, UmaStorageKit.UmaStorageType.WBC)

    fun store(context: Context, key: String, value: String): Boolean =
        storage(context)?.store(key.toByteArray(), value.toByteArray()) ?: false

    fun modify(context: Context, key: String, value: String): Boolean =
        storage(context)?.modify(key.toByteArray(), value.toByteArray()) ?: false

    fun remove(context: Context, key: String): Boolean =
        storage(context)?.remove(key.toByteArray()) ?: false

    fun isExist(context: Context, key: String): Boolean =
        storage(context)?.isExist(key.toByteArray()) ?: false

    /**
     * A stored value is decoded back to a String as UTF-8, and a missing entry gives null.
     */
    fun getData(context: Context, key: String): String? =
        storage(context)?.getData(key.toByteArray())?.let { String(it) }
}
