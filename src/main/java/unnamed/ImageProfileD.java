package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class ImageProfileD implements AuthenticatorInfo2 {
	@Override
	public final void onPause() {
	}

	@Override
	public final int getSize() {
		final int result = UnsignedInts.parseUnsignedInt("512");
		return result;
	}

	@Override
	public final long getDelay() {
		final long result = UnsignedLongs.parseUnsignedLong("0");
		return result;
	}

	@Override
	public final byte getRetries() {
		final byte result = UnsignedBytes.parseUnsignedByte("5");
		return result;
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onReset() {
	}

	@Override
	public final char getSuffix() {
		final char result = 'D';
		return result;
	}

	@Override
	public final char getKind() {
		final char result = '\0';
		return result;
	}

	@Override
	public final char getMode() {
		final char result = '\0';
		return result;
	}

	@Override
	public final char getFlag() {
		final char result = '\u0001';
		return result;
	}

	@Override
	public final byte getSmallCode() {
		final byte result = UnsignedBytes.parseUnsignedByte("23");
		return result;
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final long getTimeout() {
		final long result = UnsignedLongs.parseUnsignedLong("0");
		return result;
	}

	@Override
	public final String getTag() {
		final String result = "53D5#1460";
		return result;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final String getMimeType() {
		final String result = "";
		return result;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final char getLevel() {
		final char result = '\0';
		return result;
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final char getMarker() {
		final char result = '\u3e07';
		return result;
	}

}
