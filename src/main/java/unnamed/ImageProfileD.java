package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class ImageProfileD implements AuthenticatorInfo2 {
	@Override
	public final void save() {
	}

	@Override
	public final int getUserVerification() {
		return UnsignedInts.parseUnsignedInt("512");
	}

	@Override
	public final long getPngHeight() {
		return UnsignedLongs.parseUnsignedLong("0");
	}

	@Override
	public final byte getMaxKeyHandles() {
		return UnsignedBytes.parseUnsignedByte("5");
	}

	@Override
	public final void validate() {
	}

	@Override
	public final void update() {
	}

	@Override
	public final char getAuthenticatorType() {
		return 'D';
	}

	@Override
	public final char getTcDisplay() {
		return '\0';
	}

	@Override
	public final char getPngColourType() {
		return '\0';
	}

	@Override
	public final char getKeyProtection() {
		return '\u0001';
	}

	@Override
	public final byte getAuthenticatorIndex() {
		return UnsignedBytes.parseUnsignedByte("23");
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final long getPngWidth() {
		return UnsignedLongs.parseUnsignedLong("0");
	}

	@Override
	public final String getAaid() {
		return "53D5#1460";
	}

	@Override
	public final void release() {
	}

	@Override
	public final String getTcDisplayContentType() {
		return "";
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final char getPngBitDepth() {
		return '\0';
	}

	@Override
	public final void clear() {
	}

	@Override
	public final void load() {
	}

	@Override
	public final char getAttestationType() {
		return '\u3e07';
	}

}
