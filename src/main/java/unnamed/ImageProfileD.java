package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class ImageProfileD implements AuthenticatorInfo2 {
	@Override
	public final void save() {
	}

	@Override
	public final int getMaxKeyLength() {
		final int result = UnsignedInts.parseUnsignedInt("512");
		return result;
	}

	@Override
	public final long getMaxResponseLength() {
		final long result = UnsignedLongs.parseUnsignedLong("0");
		return result;
	}

	@Override
	public final byte getRetryCount() {
		final byte result = UnsignedBytes.parseUnsignedByte("5");
		return result;
	}

	@Override
	public final void validate() {
	}

	@Override
	public final void update() {
	}

	@Override
	public final char getTransport() {
		final char result = 'D';
		return result;
	}

	@Override
	public final char getKeyProtection() {
		final char result = '\0';
		return result;
	}

	@Override
	public final char getFormat() {
		final char result = '\0';
		return result;
	}

	@Override
	public final char getPolicy() {
		final char result = '\u0001';
		return result;
	}

	@Override
	public final byte getFlags() {
		final byte result = UnsignedBytes.parseUnsignedByte("23");
		return result;
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final long getTimeout() {
		final long result = UnsignedLongs.parseUnsignedLong("0");
		return result;
	}

	@Override
	public final String getAaguid() {
		final String result = "53D5#1460";
		return result;
	}

	@Override
	public final void release() {
	}

	@Override
	public final String getImageType() {
		final String result = "";
		return result;
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final char getSensorType() {
		final char result = '\0';
		return result;
	}

	@Override
	public final void clear() {
	}

	@Override
	public final void load() {
	}

	@Override
	public final char getVendorId() {
		final char result = '\u3e07';
		return result;
	}

}
