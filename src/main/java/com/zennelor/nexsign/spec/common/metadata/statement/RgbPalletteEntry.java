/*
 * Represents an RGB palette entry with three required channel values, each range-checked as an
 * unsigned short by validate(). fromJson deserializes through GsonHelper and then validates, while
 * newBuilder(r, g, b).build() copies the three values and validates, so neither path returns an
 * unchecked entry.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * RGB three-sample tuple palette entry.
 */
@ApiModel(description="an RGB three-sample tuple palette entry")
public class RgbPalletteEntry implements Message {

	/**
	 * Boxed so a missing JSON member becomes null and fails validate(); builder input is primitive
	 * and never null.
	 */
	@ApiModelProperty(value="${rgbPalletteEntry.r}")
	private final Integer r;

	@ApiModelProperty(value="${rgbPalletteEntry.g}")
	private final Integer g;


	@ApiModelProperty(value="${rgbPalletteEntry.b}")
	private final Integer b;

	private RgbPalletteEntry(Builder builder) {
		r = builder.r;
		g = builder.g;
		b = builder.b;
	}


	public static RgbPalletteEntry fromJson(String json) {
		RgbPalletteEntry instance;
		try {
			// Gson fills the fields without using the builder, which is why validate() runs after
			// the try block; input such as the literal null yields a null result and an
			// IllegalArgumentException.
			instance = GsonHelper.fromJson(json, RgbPalletteEntry.class);
			checkArgument(instance != null, "gson.fromJson() return NULL");
		}
		catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		instance.validate();
		return instance;
	}

	public static Builder newBuilder(int r, int g, int b) {
		return new Builder(r, g ,b);
	}

	/**
	 * Unboxing does not meet null because fromJson and build() both validate before returning an
	 * instance.
	 */
	public int getB() {
		return b;
	}

	public int getG() {
		return g;
	}

	public int getR() {
		return r;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "rgbPalletteEntry" + "{r=" + r + ", g=" + g + ", b=" + b + "}";
	}

	@Override
	public void validate() {
		// Each channel is null-checked before its range check; the first failing channel ends
		// validation with IllegalStateException naming that channel.
		checkState(r != null, "r is NULL");
		checkState(isUnsignedShort(r), "r is invalid value : ", r);

		checkState(g != null, "g is NULL");
		checkState(isUnsignedShort(g), "g is invalid value : ", g);

		checkState(b != null, "b is NULL");
		checkState(isUnsignedShort(b), "b is invalid value : ", b);
	}

	public static final class Builder implements Message.Builder {

		private final Integer r;
		private final Integer g;
		private final Integer b;

		public Builder(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}

		@Override
		public RgbPalletteEntry build() {
			RgbPalletteEntry instance = new RgbPalletteEntry(this);
			instance.validate();
			return instance;
		}

	}

}
