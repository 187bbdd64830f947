/*
 * Holds a location fix: utcTime, elapsedRealtimeNanos, latitude and longitude, plus optional
 * altitude, speed, bearing and accuracy. Builder takes the four core values as primitives and the
 * others through setters. build() and fromJson() both end in validate(), which checks presence and
 * ranges. Fields use boxed types, so JSON with a missing key leaves null, and validate() catches
 * that for the required values.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class LocationInfo implements Message {
    private final Long utcTime;
    private final Long elapsedRealtimeNanos;
    private final Double latitude;
    private final Double longitude;
    private final Double altitude;
    private final Float speed;
    private final Float bearing;
    private final Float accuracy;

    public static final class Builder implements Message.Builder {
        /**
         * The required values are boxed from primitives in the constructor, so a built instance
         * never has them null; only JSON input can.
         */
        private final Long utcTime;
        private final Long elapsedRealtimeNanos;
        private final Double latitude;
        private final Double longitude;
        /**
         * Optional fields stay null until a setter is called; passing null to a setter clears a
         * value set earlier.
         */
        private Double altitude;
        private Float speed;
        private Float bearing;
        private Float accuracy;

        private Builder(long utcTime, long elapsedRealtimeNanos, double latitude, double longitude) {
            this.utcTime = utcTime;
            this.elapsedRealtimeNanos = elapsedRealtimeNanos;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public LocationInfo build() {
            LocationInfo loc = new LocationInfo(this);
            loc.validate();
            return loc;
        }

        public Builder setAccuracy(Float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setAltitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder setBearing(Float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder setSpeed(Float speed) {
            this.speed = speed;
            return this;
        }
    }

    private LocationInfo(Builder builder) {
        this.utcTime = builder.utcTime;
        this.elapsedRealtimeNanos = builder.elapsedRealtimeNanos;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.altitude = builder.altitude;
        this.speed = builder.speed;
        this.bearing = builder.bearing;
        this.accuracy = builder.accuracy;
    }

    public static LocationInfo fromJson(String json) {
        LocationInfo locationInfo;
        try {
            // Parsing bypasses Builder, so validate() is what enforces the required fields and
            // ranges on JSON input.
            locationInfo = GsonHelper.fromJson(json, LocationInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        locationInfo.validate();
        return locationInfo;
    }

    public static Builder newBuilder(long utcTime, long elapsedRealtimeNanos,
                                     double latitude, double longitude) {
        return new Builder(utcTime, elapsedRealtimeNanos, latitude, longitude);
    }

    public Float getAccuracy() {
        return this.accuracy;
    }

    public Double getAltitude() {
        return this.altitude;
    }

    public Float getBearing() {
        return this.bearing;
    }

    /**
     * The long and double getters unbox the stored wrappers, and validate() ensures those are
     * non-null on built or parsed instances.
     */
    public long getElapsedRealtimeNanos() {
        return this.elapsedRealtimeNanos;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public Float getSpeed() {
        return this.speed;
    }

    public long getUtcTime() {
        return this.utcTime;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // utcTime must be present and strictly positive, so zero is rejected. The null check must
        // come first because the comparison unboxes.
        Preconditions.checkState(utcTime != null, "Invalid Current Time");
        Preconditions.checkState(utcTime > 0, "Invalid Current Time");

        // elapsedRealtimeNanos follows the same rule: present and greater than zero.
        Preconditions.checkState(elapsedRealtimeNanos != null, "Invalid Elapsed Real Time");
        Preconditions.checkState(elapsedRealtimeNanos > 0, "Invalid Elapsed Real Time");

        Preconditions.checkState(latitude != null, "Invalid Latitude");
        // The range is inclusive, -90 to 90. NaN fails because every comparison with NaN is false,
        // so both 90.5 and NaN throw IllegalStateException.
        Preconditions.checkState(latitude >= -90 && latitude <= 90, "Invalid Latitude");

        Preconditions.checkState(longitude != null, "Invalid Longitude");
        // The range is inclusive, so both -180 and 180 pass, while 180.1 fails.
        Preconditions.checkState(longitude >= -180 && longitude <= 180, "Invalid Longitude");

        if (bearing != null) {
            // Bearing is optional, but when present it must lie in [0, 360): 359.9f passes and
            // 360.0f fails. Altitude, speed and accuracy get no range check.
            Preconditions.checkState(bearing >= 0.0f && bearing < 360.0f, "Invalid Bearing");
        }
    }
}
