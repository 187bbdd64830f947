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
		return UnsignedInts.parseUnsignedInt("512");
	}

	@Override
	public final long getMaxResponseLength() {
		return UnsignedLongs.parseUnsignedLong("0");
	}

	@Override
	public final byte getRetryCount() {
		return UnsignedBytes.parseUnsignedByte("5");
	}

	@Override
	public final void validate() {
	}

	@Override
	public final void update() {
	}

	@Override
	public final char getTransport() {
		return 'D';
	}

	@Override
	public final char getKeyProtection() {
		return '\0';
	}

	@Override
	public final char getFormat() {
		return '\0';
	}

	@Override
	public final char getPolicy() {
		return '\u0001';
	}

	@Override
	public final byte getFlags() {
		return UnsignedBytes.parseUnsignedByte("23");
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final long getTimeout() {
		return UnsignedLongs.parseUnsignedLong("0");
	}

	@Override
	public final String getAaguid() {
		return "53D5#1460";
	}

	@Override
	public final void release() {
	}

	@Override
	public final String getImageType() {
		return "";
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final char getSensorType() {
		return '\0';
	}

	@Override
	public final void clear() {
	}

	@Override
	public final void load() {
	}

	@Override
	public final char getVendorId() {
		return '\u3e07';
	}

}
