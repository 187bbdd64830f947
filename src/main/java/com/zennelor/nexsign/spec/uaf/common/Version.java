package com.zennelor.nexsign.spec.uaf.common;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Version with major and minor parts. It is ordered by major first, then by minor.
 */
@ApiModel(description = "Represents a generic version with major and minor fields")
public final class Version implements Message, Comparable<Version> {
    /**
     * The major version number.
     */
    @ApiModelProperty("${version.major}")
    private final Short major;

    /**
     * The minor version number.
     */
    @ApiModelProperty("${version.minor}")
    private final Short minor;

    private Version(Builder builder) {
        this.major = builder.major;
        this.minor = builder.minor;
    }

    /**
     * Converts a JSON string into a message object.
     * The converted message is validated after the conversion.
     *
     * @param jsonStr    a JSON string
     * @return a message object converted from the JSON string
     * @throws IllegalArgumentException if {@code jsonStr} isn't a valid JSON string
     * @throws IllegalStateException  if the object isn't in a right state
     */
    public static Version fromJson(String jsonStr) {
        Version obj;
        try {
            obj = GsonHelper.fromJson(jsonStr, Version.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        obj.validate();
        return obj;
    }

    public static Builder newBuilder(int major, int minor) {
        return new Builder(major, minor);
    }

    /**
     * These constants are built and validated when the class initializes, so a failed validation
     * here would prevent Version from loading.
     */
    public static final Version UPV10 = Version.newBuilder(1, 0).build();
    public static final Version UPV11 = Version.newBuilder(1, 1).build();

    /**
     * Returns the major version number.
     *
     * @return the major version number
     */
    public short getMajor() {
        return major.shortValue();
    }

    /**
     * Returns the minor version number.
     *
     * @return the minor version number
     */
    public short getMinor() {
        return minor.shortValue();
    }

    /**
     * Compares two Version objects numerically.
     * The two Version objects are compared by comparing their major version numbers.
     * If the major version numbers are equal, they are compared by comparing their minor version numbers.
     *
     * @param other an object to compare with
     * @return a negative number, zero or a positive number as this object is less than, equal to,
     * or greater than the {@code other} object
     */
    @Override
    public int compareTo(Version other) {
        // Subtracting values that have been widened to int cannot overflow. For example, 1.1
        // compared with 1.0 gives majorDiff 0 and returns 1.
        int majorDiff = this.major - other.major;
        if (majorDiff != 0) return majorDiff;
        return this.minor - other.minor;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param o an object to compare with
     * @return {@code true} if the objects are the same; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Version)) return false;

        Version version = (Version) o;
        // Short.equals compares values, not references. The objects must be validated first,
        // because a null part here throws NullPointerException.
        if (!version.major.equals(this.major)) return false;
        if (!version.minor.equals(this.minor)) return false;
        return true;
    }

    /**
     * Returns a hashcode for this object.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        int result = 17;
        // Matches equals, because it uses the same two values. For 1.0 this gives (17*31+1)*31+0 =
        // 16368.
        result = 31 * result + this.major;
        result = 31 * result + this.minor;
        return result;
    }

    /**
     * Serializes the message object into a JSON string.
     *
     * @return a JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        return "Version{" +
                "major=" + major +
                ", minor=" + minor +
                '}';
    }

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    @Override
    public void validate() {
        Preconditions.checkState(this.major != null, "major is NULL");
        // The extra argument has no %s placeholder, so Guava appends it in brackets to the
        // message.
        Preconditions.checkState(TypeValidator.isUnsignedShort(this.major), "major is invalid value", major);
        Preconditions.checkState(this.minor != null, "minor is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(this.minor), "minor is invalid value", minor);
    }

    public static final class Builder implements Message.Builder {
        // Required parameters
        private final Short major;
        private final Short minor;

        private Builder(int major, int minor) {
            // The narrowing cast wraps values outside the short range, so 65536 becomes 0 and
            // passes validation. Values in 32768..65535 become negative, and isUnsignedShort then
            // decides whether they are accepted.
            this.major = (short) major;
            this.minor = (short) minor;
        }


        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        @Override
        public Version build() {
            Version version = new Version(this);
            version.validate();
            return version;
        }
    }
}
