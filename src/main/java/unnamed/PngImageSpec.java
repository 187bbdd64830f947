package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class PngImageSpec implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1450";
    }

    @Override
    public final int getBufferSize() {
        return UnsignedInts.parseUnsignedInt("4");
    }

    @Override
    public final long getMaxSize() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final String getMimeType() {
        return "image/png";
    }

    @Override
    public final char getKeyType() {
        return 2;
    }

    @Override
    public final char getUserVerification() {
        return 3;
    }

    @Override
    public final long getTimeoutMillis() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final byte getRetryCount() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final char getStoreType() {
        return 1;
    }

    @Override
    public final byte getSlotIndex() {
        return UnsignedBytes.parseUnsignedByte("1");
    }

    @Override
    public final char getCounterType() {
        return 16;
    }

    @Override
    public final char getAlgorithm() {
        return 'L';
    }

    @Override
    public final char getAttestationType() {
        return 15879;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onReset() {

    }

    @Override
    public final void onSetup() {

    }

    @Override
    public final void onVerify() {

    }

    @Override
    public final void onRelease() {

    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onComplete() {

    }
}
