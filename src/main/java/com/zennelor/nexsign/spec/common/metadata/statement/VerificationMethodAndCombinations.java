/*
 * Wraps a list of verification method descriptors that are combined together, serialized as a bare
 * JSON array rather than an object. fromJson parses the array, validates each element, then passes
 * the list through newBuilder(...).build(), which copies it and validates the whole combination
 * again. toJson writes the bare array back out, so parsing and writing use the same shape.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VerificationMethodAndCombinations implements Message {

	private final List<VerificationMethodDescriptor> descriptors;

	private VerificationMethodAndCombinations(Builder builder) {
		descriptors = builder.descriptors;
	}

	public static VerificationMethodAndCombinations fromJson(String json) {
		List<VerificationMethodDescriptor> instances;
		// A TypeToken is needed because the JSON is a top-level array and a plain Class cannot
		// carry the element type.
		Type listType = new TypeToken<List<VerificationMethodDescriptor>>(){}.getType();
		try {
			instances = GsonHelper.fromJson(json, listType);
			// For input "null" Gson returns null and this throws IllegalArgumentException; "[]"
			// parses but later fails validate() with "mDescriptors is EMPTY".
			checkArgument(instances != null, "gson.fromJson() return NULL");
		}
		catch (JsonSyntaxException | NullPointerException  | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}

		for (VerificationMethodDescriptor instance : instances) {
			instance.validate();
		}

		return newBuilder(instances).build();
	}

	public static Builder newBuilder(List<VerificationMethodDescriptor> descriptors) {
		return new Builder(descriptors);
	}

	public List<VerificationMethodDescriptor> getVerificationMethodDescriptorList() {
		// Returns a fresh immutable copy on each call so callers cannot change the stored list;
		// validate() has already ruled out null elements, which ImmutableList.copyOf would reject.
		return ImmutableList.copyOf(descriptors);
	}

	@Override
	public String toJson() {
		return GsonHelper.getGson().toJson(descriptors);
	}

	@Override
	public String toString() {
		return "VerificationMethodANDCombinations" + "{Descriptors=" + descriptors + "}";
	}

	@Override
	public void validate() {
		checkState(descriptors != null, "mDescriptors is NULL");
		checkState(!descriptors.isEmpty(), "mDescriptors is EMPTY");
		for (VerificationMethodDescriptor descriptor : descriptors) {
			checkState(descriptor != null, "mDescriptors has NULL");
			descriptor.validate();
		}
	}

	public static final class Builder implements Message.Builder {

		private List<VerificationMethodDescriptor> descriptors;

		public Builder(List<VerificationMethodDescriptor> descriptors) {
			if (descriptors != null) {
				// Copying detaches the builder from the caller's list; a null argument leaves the
				// field null so build() fails with "mDescriptors is NULL".
				this.descriptors = new ArrayList<>(descriptors);
			}
		}

		@Override
		public VerificationMethodAndCombinations build() {
			VerificationMethodAndCombinations instance = new VerificationMethodAndCombinations(this);
			instance.validate();
			return instance;
		}
	}

}
