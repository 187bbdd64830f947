/*
 * Computes a Base64 SHA-1 fingerprint of an installed package's signing certificate and uses it to
 * check which apps may receive an intent. getSignatureHash picks the API 28+ signing-info path or
 * the older signatures path, and both return the hash of the first signer listed. The two
 * validateActivityIntent overloads resolve an intent through the PackageManager and hash each
 * resolved package. One pins the intent to the first allowed component, and the other keeps the
 * activities signed like this app; no state is shared between calls.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.uma

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SignatureUtils {
    companion object {
        /** The hash of this app's own signing certificate. */
        fun getAppHash(cxt: Context): String? = getSignatureHash(cxt, cxt.packageName)

        /**
         * Returns null for a null or empty name without querying the PackageManager; otherwise the
         * device API level decides which lookup runs, so the same package can take different paths
         * on different devices.
         */
        fun getSignatureHash(cxt: Context, packageName: String?): String? {
            if (packageName.isNullOrEmpty()) {
                return null
            }

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                getSignatureHashPOS(cxt, packageName)
            else
                getSignatureHashOOS(cxt, packageName)
        }

        @Suppress("DEPRECATION")
        fun getSignatureHashOOS(cxt: Context, packageName: String): String? {
            try {
                val pm = cxt.packageManager
                val packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )

                try {
                    val md = MessageDigest.getInstance("SHA-1")
                    for (signature in packageInfo.signatures.orEmpty()) {
                        md.update(signature.toByteArray())
                        // digest() resets md, so each signer is hashed on its own; a 20-byte SHA-1
                        // becomes a 27-character URL-safe string with no padding or line breaks.
                        val signatureHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP.or(Base64.URL_SAFE).or(Base64.NO_PADDING))
                        // encodeToString returns a string, so the loop returns on the first signer
                        // and later signers are never hashed.
                        if (signatureHash != null)
                            return signatureHash
                    }
                } catch (e: NoSuchAlgorithmException) { }
            } catch (e: PackageManager.NameNotFoundException) { }
            return null
        }

        @TargetApi(Build.VERSION_CODES.P)
        fun getSignatureHashPOS(cxt: Context, packageName: String): String? {
            try {
                val pm = cxt.packageManager
                val packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES

                )

                try {
                    val md = MessageDigest.getInstance("SHA-1")
                    // A null signingInfo gives an empty loop and so a null result.
                    for (signature in packageInfo.signingInfo?.apkContentsSigners.orEmpty()) {
                        md.update(signature.toByteArray())
                        val signatureHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP.or(Base64.URL_SAFE).or(Base64.NO_PADDING))
                        if (signatureHash != null)
                            return signatureHash
                    }
                } catch (e: NoSuchAlgorithmException) { }
            } catch (e: PackageManager.NameNotFoundException) { }
            return null
        }

        /**
         * Flags 0 asks only whether the package exists; an empty name returns false without a
         * lookup.
         */
        fun isPackageInstalled(ctx: Context, packageName: String): Boolean {
            if (packageName.isEmpty()) {
                return false
            }

            return try {
                ctx.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Returns a copy of toValidate pinned to the first resolved activity, or null when nothing
         * resolves. A resolved package whose hash is not in sigHashes, including a null hash,
         * makes the method throw SecurityException to the caller instead of moving on to the next
         * candidate.
         */
        fun validateActivityIntent(cxt: Context, toValidate: Intent, sigHashes: List<String>): Intent? {
            val pm = cxt.packageManager
            // Resolves every matching activity, including disabled ones.
            val activities = pm.queryIntentActivities(toValidate,
                PackageManager.MATCH_ALL)

            for (resolveInfo in activities) {
                try {
                    val sigHash = SignatureUtils.getSignatureHash(cxt, resolveInfo.activityInfo.packageName)

                    if (!sigHashes.contains(sigHash))
                        throw SecurityException("Package has signature hash mismatch: " + resolveInfo.activityInfo.packageName)

                    val component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)

                    // Intent(toValidate) copies the original, so the caller's intent keeps no
                    // explicit component.
                    return Intent(toValidate).setComponent(component)
                } catch (e: NoSuchAlgorithmException) {
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }

            return null
        }

        /**
         * Keeps each resolved activity whose package hash equals this app's own, in query order;
         * when this app's hash is null, the sigHash null check leaves the list empty.
         */
        fun validateActivityIntent(cxt: Context, toValidate: Intent): List<ResolveInfo> {
            val activities = cxt.packageManager.queryIntentActivities(
                toValidate,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            val appHash = getAppHash(cxt)
            val validated = ArrayList<ResolveInfo>()
            for (resolveInfo in activities) {
                val sigHash = SignatureUtils.getSignatureHash(cxt, resolveInfo.activityInfo.packageName)
                val compName = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                if (sigHash != null && sigHash == appHash)
                    validated.add(resolveInfo)
            }

            return validated
        }
    }
}
