package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class ImageProfileB implements AuthenticatorInfo2 {
	@Override
	public final byte getFlags() {
		final byte result = UnsignedBytes.parseUnsignedByte("2");
		return result;
	}

	@Override
	public final char getKeyProtection() {
		final char result = '\u0003';
		return result;
	}

	@Override
	public final int getMaxKeyLength() {
		final int result = UnsignedInts.parseUnsignedInt("16");
		return result;
	}

	@Override
	public final char getTransport() {
		final char result = 'L';
		return result;
	}

	@Override
	public final char getSensorType() {
		final char result = '\u0010';
		return result;
	}

	@Override
	public final String getImageType() {
		final String result = "image/png";
		return result;
	}

	@Override
	public final char getPolicy() {
		final char result = '\u0002';
		return result;
	}

	@Override
	public final char getVendorId() {
		final char result = '\u3e07';
		return result;
	}

	@Override
	public final void save() {
	}

	@Override
	public final long getMaxResponseLength() {
		final long result = UnsignedLongs.parseUnsignedLong("960");
		return result;
	}

	@Override
	public final void validate() {
	}

	@Override
	public final void update() {
	}

	@Override
	public final long getTimeout() {
		final long result = UnsignedLongs.parseUnsignedLong("540");
		return result;
	}

	@Override
	public final char getFormat() {
		final char result = '\u0002';
		return result;
	}

	@Override
	public final String getAaguid() {
		final String result = "53D5#1522";
		return result;
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final void release() {
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void clear() {
	}

	@Override
	public final byte getRetryCount() {
		final byte result = UnsignedBytes.parseUnsignedByte("5");
		return result;
	}

	@Override
	public final void load() {
	}

}
