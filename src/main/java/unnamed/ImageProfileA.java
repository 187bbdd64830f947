package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class ImageProfileA implements AuthenticatorInfo2 {
	@Override
	public final int getSize() {
		final int result = UnsignedInts.parseUnsignedInt("2");
		return result;
	}

	@Override
	public final char getKind() {
		final char result = '\u0003';
		return result;
	}

	@Override
	public final String getTag() {
		final String result = "53D5#8400";
		return result;
	}

	@Override
	public final char getMarker() {
		final char result = '\u3e07';
		return result;
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final char getFlag() {
		final char result = '\u0001';
		return result;
	}

	@Override
	public final char getSuffix() {
		final char result = 'L';
		return result;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final char getLevel() {
		final char result = '\u0010';
		return result;
	}

	@Override
	public final long getTimeout() {
		final long result = UnsignedLongs.parseUnsignedLong("540");
		return result;
	}

	@Override
	public final byte getRetries() {
		final byte result = UnsignedBytes.parseUnsignedByte("5");
		return result;
	}

	@Override
	public final byte getSmallCode() {
		final byte result = UnsignedBytes.parseUnsignedByte("6");
		return result;
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final String getMimeType() {
		final String result = "image/png";
		return result;
	}

	@Override
	public final char getMode() {
		final char result = '\u0002';
		return result;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final long getDelay() {
		final long result = UnsignedLongs.parseUnsignedLong("960");
		return result;
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onReset() {
	}

}
