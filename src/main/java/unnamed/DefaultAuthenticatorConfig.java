package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Default metadata values for an authenticator.
 */
public final class DefaultAuthenticatorConfig implements AuthenticatorInfo2 {
    @Override
    public long getWindowMillis() {
        // The value is parsed from a decimal string, so it equals 960.
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public int getMaxSize(){
        // Parses to 512.
        return UnsignedInts.parseUnsignedInt("512");
    }

    @Override
    public char getLevel() {
        return 2;
    }

    @Override
    public char getMode() {
        return 3;
    }

    @Override
    public byte getRetryLimit() {
        // Parses to the unsigned value 24, which also fits in a signed byte.
        return UnsignedBytes.parseUnsignedByte("24");
    }

    @Override
    public char getKind() {
        return 2;
    }

    @Override
    public char getDelimiter() {
        // The value 0x3e07 is 15879 and fits in the 16-bit char range.
        return 0x3e07;
    }

    @Override
    public byte getMaxAttempts() {
        // Parses to 5.
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public String getLabel() {
        return "53D5#1561";
    }

    /**
     * The lifecycle callbacks do nothing here.
     */
    @Override
    public void onCancel() { }

    @Override
    public void onSessionStart() { }

    @Override
    public void onError() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onResume() { }

    @Override
    public void onReset() { }

    @Override
    public void onSessionEnd() { }

    @Override
    public void onPause() { }

    @Override
    public long getTimeoutMillis() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public String getMimeType() {
        return "image/png";
    }

    @Override
    public char getPriority() {
        return 16;
    }

    @Override
    public char getFormat() {
        // Returns the character 'L', not a number.
        return 'L';
    }
}
