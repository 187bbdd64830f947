/*
 * Holds pattern-based verification accuracy figures: a required minimum complexity and optional
 * retry and slowdown limits. Instances come either from fromJson, which lets GsonHelper fill the
 * fields and then validates, or from newBuilder(...).build(), which copies the builder's fields
 * and validates. Both paths run validate() before returning, so no caller receives an unchecked
 * object. Parse failures surface as IllegalArgumentException and failed checks as
 * IllegalStateException.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedLong;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedShort;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class PatternAccuracyDescriptor implements Message {

	/**
	 * Boxed so a JSON document lacking this member leaves it null, which validate() rejects; the
	 * builder path cannot produce null because it takes a primitive long.
	 */
	private final Long minComplexity;
	/**
	 * Optional; null means absent and skips the range check in validate().
	 */
	private final Integer maxRetries;
	private final Integer blockSlowdown;

	private PatternAccuracyDescriptor(Builder builder) {
		minComplexity = builder.minComplexity;
		maxRetries = builder.maxRetries;
		blockSlowdown = builder.blockSlowdown;
	}

	public static PatternAccuracyDescriptor fromJson(String json) {
		PatternAccuracyDescriptor instance;
		try {
			// The parsed object never passes through Builder.build(), so validation must run
			// below; the literal JSON null parses to null and is rejected here as
			// IllegalArgumentException.
			instance = GsonHelper.fromJson(json, PatternAccuracyDescriptor.class);
			checkArgument(instance != null, "gson.fromJson() return NULL");
		}
		catch (JsonSyntaxException | NullPointerException  | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		instance.validate();
		return instance;
	}

	public static Builder newBuilder(long minComplexity) {
		return new Builder(minComplexity);
	}

	public Integer getBlockSlowdown() {
		return blockSlowdown;
	}

	public Integer getMaxRetries() {
		return maxRetries;
	}

	/**
	 * Unboxing does not meet null because both ways of creating an instance validate that
	 * minComplexity is present.
	 */
	public long getMinComplexity() {
		return minComplexity;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "PatternAccuracyDescriptor" + "{minComplexity=" + minComplexity + ", maxRetries=" +
				maxRetries + ", blockSlowdown=" + blockSlowdown + "}";
	}

	@Override
	public void validate() {
		checkState(minComplexity != null, "minComplexity is NULL");
		// The null check above must come first so this range check never receives null; the range
		// itself is decided by TypeValidator.
		checkState(isUnsignedLong(minComplexity), "minComplexity is invalid value : ", minComplexity);

		if (maxRetries != null) {
			checkState(isUnsignedShort(maxRetries), "maxRetries is invalid value : ", maxRetries);
		}
		if (blockSlowdown != null) {
			checkState(isUnsignedShort(blockSlowdown), "blockSlowdown is invalid value : ", blockSlowdown);
		}

	}

	public static final class Builder implements Message.Builder {

		private final Long minComplexity;
		private Integer maxRetries;
		private Integer blockSlowdown;

		public Builder(long minComplexity) {
			this.minComplexity = minComplexity;
		}

		@Override
		public PatternAccuracyDescriptor build() {
			PatternAccuracyDescriptor instance = new PatternAccuracyDescriptor(this);
			instance.validate();
			return instance;
		}

		public Builder setBlockSlowdown(Integer blockSlowdown) {
			this.blockSlowdown = blockSlowdown;
			return this;
		}

		public Builder setMaxRetries(Integer maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}
	}



}
