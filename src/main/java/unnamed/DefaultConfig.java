package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class DefaultConfig implements AuthenticatorInfo2 {

    @Override
    public final int getRetryLimit() {
        return UnsignedInts.parseUnsignedInt("8");
    }

    @Override
    public final char getVersionMarker() {
        return '\u3e07';
    }

    @Override
    public final String getMimeType() {
        return "image/png";
    }

    @Override
    public final byte getSlotIndex() {
        return UnsignedBytes.parseUnsignedByte("7");
    }

    @Override
    public final char getSeparator() {
        return '\u0002';
    }

    @Override
    public final void onSessionStart() {
    }

    @Override
    public final char getFlagB() {
        return '\u0002';
    }

    @Override
    public final char getMaxLength() {
        return '\u0010';
    }

    @Override
    public final char getDelimiter() {
        return '\u0003';
    }

    @Override
    public final String getAaidString() {
        return "53D5#1531";
    }

    @Override
    public final char getOperationCode() {
        return 'L';
    }

    @Override
    public final void onSessionEnd() {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final long getTimeoutMillis() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final byte getPriority() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onTimeout() {
    }

    @Override
    public final long getDelayMillis() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final void onDestroy() {
    }

}
