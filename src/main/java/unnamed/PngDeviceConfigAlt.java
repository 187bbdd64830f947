package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

// Fixed parameters of a PNG-based authenticator.
public final class PngDeviceConfigAlt implements AuthenticatorInfo2 {

    @Override
    public final char getLevel() {
        return '\u0002';
    }

    @Override
    public final char getCategory() {
        return 'L';
    }

    @Override
    public final char getStepCount() {
        return '\u0003';
    }

    @Override
    public final char getChunkSize() {
        return 16;
    }

    @Override
    public final char getProtocol() {
        return 1;
    }

    @Override
    public final int getMaxSize() {
        return UnsignedInts.parseUnsignedInt("512");
    }

    @Override
    public final char getMarker() {
        return '\u3e07';
    }

    @Override
    public final String getMimeType() {
        return "image/png";
    }

    @Override
    public final byte getRetryLimit() {
        return UnsignedBytes.parseUnsignedByte("12");
    }

    @Override
    public final long getTimeoutMs() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final long getIntervalMs() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final byte getPriority() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final void onInit() {}

    @Override
    public final void onStart() {}

    @Override
    public final void onReset() {}

    @Override
    public final void onPause() {}

    @Override
    public final void onResume() {}

    @Override
    public final void onStop() {}

    @Override
    public final void onClose() {}

    @Override
    public final void onCleanup() {}

    @Override
    public final String getTag() {
        return "53D5#1463";
    }
}
