/*
 * Keeps one SrpClient built from a seal file and uses it to turn strings into exchange messages
 * and to read replies back. initSeal must succeed first. It reads the seal id from string
 * resources, copies the bundled asset into the app data directory when no local copy exists, and
 * then builds the client. enc and dec both use the shared seal field, and each reports a protocol
 * or decoding failure as null instead of throwing.
 */
package com.zennelor.nexsign.client.uma.devkit.security.seal;

import android.content.Context;
import android.content.res.Resources;

import com.zennelor.nexsign.client.uma.devkit.R;

import seal.protocol.CipherMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import crypto.srp.SrpClient;

import exceptions.FileReadException;
import exceptions.NullInputException;
import exceptions.MissingCipherException;
import exceptions.MessageDecodingException;
import exceptions.InvalidSealIdException;
import exceptions.InvalidMessageException;
import exceptions.ProtocolViolationException;
import exceptions.UnsupportedVersionException;

import unchecked.ProtocolStateException;

public final class SealObjWrapper {
    public final Context context;
    public final String sealFilePath;
    /**
     * Stays null until initSeal returns true, and enc and dec call it without a check, so calling
     * them earlier throws NullPointerException.
     */
    public SrpClient seal = null;

    public SealObjWrapper(Context context) {
        this.context = context;
        // The local copy lives in the app's data directory under a different name from the asset
        // it is copied from.
        this.sealFilePath = context.getApplicationInfo().dataDir + "/" + "nexsign-local-s1.bin";
    }

    public static SealObjWrapper newInstance(Context context) {
        return new SealObjWrapper(context);
    }

    public final boolean copySealFromAssets() {
        boolean result = true;
        InputStream input = null;
        OutputStream output = null;

        try {
            // The asset is opened by name from the APK, so a missing asset raises IOException and
            // goes to the cleanup branch below.
            input = context.getAssets().open("nexsign-uma-s1.bin");
            File file = new File(sealFilePath);
            output = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int read;
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. For
            // example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
            while ((read = input.read(data)) > 0) {
                output.write(data, 0, read);
            }
            input.close();
        } catch (IOException e) {
            // On failure a partly written file is removed, so a later initSeal copies it again.
            new File(sealFilePath).delete();
            result = false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * Checks the path it is given, not the field, though initSeal passes the field.
     */
    public final boolean sealFileExists(String sealFilePath) {
        File fileToCheck = new File(sealFilePath);
        if (!fileToCheck.exists()) {
            return false;
        }
        return true;
    }

    public String dec(String encryptedData) {
        String output;
        CipherMessage sealData;
        try {
            // A null, undecodable or unsupported-version input ends here with null before the seal
            // is touched.
            sealData = new CipherMessage(encryptedData);
        } catch (NullInputException | MessageDecodingException | UnsupportedVersionException e) {
            return null;
        }
        try {
            output = seal.processExchangeResponse(sealData);
        } catch (MissingCipherException | MessageDecodingException | ProtocolViolationException e) {
            return null;
        }

        return output;
    }

    public String enc(String encryptData, String[] key) {
        // Features and client info are set on the shared client before the message is built, so
        // each call overwrites what an earlier enc left.
        seal.setFeatures(key);
        seal.setClientInfo(encryptData);

        try {
            return seal.makeExchangeMessage().toString();
        } catch (ProtocolStateException e) {
            return null;
        }
    }

    public boolean initSeal() {
        String sealId;
        try {
            sealId = context.getResources().getString(R.string.nexsign_uma_s1_id);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        // A resource value of "empty" counts as not configured, and no file copy or client is
        // made.
        if ("empty".equals(sealId)) {
            return false;
        }

        // The asset is copied only when no local file exists, so a file already present is reused
        // as it is.
        if (!sealFileExists(sealFilePath)) {
            if (!copySealFromAssets()) {
                return false;
            }
        }

        try {
            // Any rejected id, bad file content or read error leaves seal unchanged and returns
            // false.
            seal = new SrpClient(sealFilePath, sealId, SrpClient.SealMode.EXCHANGE_MODE);
        } catch (InvalidSealIdException | InvalidMessageException | FileReadException e) {
            return false;
        }
        return true;
    }
}
