/*
 * Describes one user verification method by its numeric userVerification code plus optional code,
 * biometric and pattern accuracy descriptors. Creation goes through fromJson, or through
 * newBuilder(code), the optional setters and then build(). Both paths end in validate(), which
 * checks the code and then cascades into whichever nested descriptors are present. For JSON input
 * this cascade is what checks the nested objects, since Gson fills them without calling their
 * builders.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.zennelor.nexsign.spec.uaf.util.TypeValidator.isUnsignedLong;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class VerificationMethodDescriptor implements Message {

	/**
	 * Boxed so a missing JSON member is null and fails validate(); getMethod() unboxes it.
	 */
	private final Integer userVerification;
	private final CodeAccuracyDescriptor caDesc;
	private final BiometricAccuracyDescriptor baDesc;
	private final PatternAccuracyDescriptor paDesc;

	private VerificationMethodDescriptor(Builder builder) {
		userVerification = builder.userVerification;
		caDesc = builder.caDesc;
		baDesc = builder.baDesc;
		paDesc = builder.paDesc;
	}

	public static VerificationMethodDescriptor fromJson(String json) {
		VerificationMethodDescriptor instance;
		try {
			instance = GsonHelper.fromJson(json, VerificationMethodDescriptor.class);
			checkArgument(instance != null, "gson.fromJson() return NULL");
		}
		catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}

		instance.validate();
		return instance;
	}

	public static Builder newBuilder(int userVerification) {
		return new Builder(userVerification);
	}

	public BiometricAccuracyDescriptor getBaDesc() {
		return baDesc;
	}

	public CodeAccuracyDescriptor getCaDesc() {
		return caDesc;
	}

	public int getMethod() {
		return userVerification;
	}

	public PatternAccuracyDescriptor getPaDesc() {
		return paDesc;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "VerificationMethodDescriptor" + "{userVerification=" + userVerification + ", caDesc=" +
				caDesc + ", baDesc=" + baDesc + ", paDesc=" + paDesc + "}";
	}

	@Override
	public void validate() {
		checkState(userVerification != null, "userVerification is NULL");
		// The code must be a known UserVerification value, and this check runs before the
		// unsigned-long range check; failing either throws IllegalStateException.
		checkState(UserVerification.contains(userVerification), "userVerification is invalid(" + userVerification +")");
		checkState(isUnsignedLong(userVerification), "userVerification is invalid value : ", userVerification);
		// Nested descriptors are optional and skipped when null; otherwise each one's own
		// validate() decides, so a bad pattern descriptor, for example, fails this whole
		// descriptor.
		if (caDesc != null) caDesc.validate();
		if (baDesc != null) baDesc.validate();
		if (paDesc != null) paDesc.validate();
	}

	public static final class Builder implements Message.Builder {

		private final Integer userVerification;
		private CodeAccuracyDescriptor caDesc;
		private BiometricAccuracyDescriptor baDesc;
		private PatternAccuracyDescriptor paDesc;

		/**
		 * A primitive int means builder-made instances always have a non-null code; only JSON
		 * input can leave it null.
		 */
		public Builder(int userVerification) {
			this.userVerification = userVerification;
		}


		@Override
		public VerificationMethodDescriptor build() {
			VerificationMethodDescriptor instance = new VerificationMethodDescriptor(this);
			instance.validate();
			return instance;
		}

		public Builder setBaDesc(BiometricAccuracyDescriptor baDesc) {
			this.baDesc = baDesc;
			return this;
		}

		public Builder setCaDesc(CodeAccuracyDescriptor caDesc) {
			this.caDesc = caDesc;
			return this;
		}

		/**
		 * Setters do no checking themselves; a bad descriptor is caught when build() validates.
		 */
		public Builder setPaDesc(PatternAccuracyDescriptor paDesc) {
			this.paDesc = paDesc;
			return this;
		}


	}

}
