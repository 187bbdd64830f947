/*
 * Describes which authenticators are acceptable as a list of accepted groups, each a non-empty
 * list of MatchCriteria, plus an optional disallowed list. Both fromJson and the Builder validate
 * before returning, and validation walks every nested MatchCriteria and calls its own validate, so
 * a single bad criterion anywhere rejects the whole policy.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Policy implements Message {
    private final List<List<MatchCriteria>> accepted;
    private final List<MatchCriteria> disallowed;

    /**
     * Parse failures become IllegalArgumentException; a null accepted field or any invalid nested
     * criterion is reported by validate as IllegalStateException.
     */
    public static Policy fromJson(String json) {
        Policy policy;

        try {
            policy = GsonHelper.fromJson(json, Policy.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
            | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(policy != null, "gson.fromJson() return NULL");

        policy.validate();

        return policy;
    }

    public static Builder newBuilder(List<List<MatchCriteria>> accepted) {
        return new Builder(accepted);
    }

    private Policy(Builder builder) {
        this.accepted = builder.accepted;
        this.disallowed = builder.disallowed;
    }

    /**
     * Builds an immutable copy of every inner group as well as the outer list, so callers can
     * modify neither level.
     */
    public List<List<MatchCriteria>> getAcceptedGroups() {
        List<List<MatchCriteria>> criteriaFinalList = new ArrayList<>();

        for (List<MatchCriteria> criteria : accepted) {
            criteriaFinalList.add(ImmutableList.copyOf(criteria));
        }

        return ImmutableList.copyOf(criteriaFinalList);
    }

    public List<MatchCriteria> getDisallowedList() {
        return disallowed == null ? null : ImmutableList.copyOf(disallowed);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Policy"
            + "{"
            + "accepted=" + accepted
            + ", disallowed=" + disallowed
            + "}";
    }

    @Override
    public void validate() {
        // The outer list is required but may be empty; only the inner groups must each be
        // non-empty.
        checkState(accepted != null, "accepted is NULL");

        for (List<MatchCriteria> list : accepted) {
            checkState(list != null, "accepted has NULL criteria list");
            checkState(!list.isEmpty(), "accepted has EMPTY criteria list");

            for (MatchCriteria item : list) {
                checkState(item != null, "Criteria list of accepted has NULL criteria");
                item.validate();
            }
        }

        if (disallowed != null) {
            // A present disallowed list must have at least one entry; null means nothing is
            // excluded.
            checkState(!disallowed.isEmpty(), "disallowed is EMPTY");

            for (MatchCriteria item :disallowed) {
                checkState(item != null, "disallowed has NULL criteria");
                item.validate();
            }
        }
    }

    public static final class Builder implements Message.Builder {
        private List<List<MatchCriteria>> accepted;
        private List<MatchCriteria> disallowed;

        /**
         * Copies both levels, so later edits to the caller's outer or inner lists do not reach the
         * policy; null inner groups are kept as null so validate can reject them.
         */
        private Builder(List<List<MatchCriteria>> accepted) {
            super();

            if (accepted != null) {
                this.accepted = new ArrayList<>(accepted);

                for (int i = 0; i < accepted.size(); i++) {
                    if (accepted.get(i) != null) {
                        this.accepted.set(i, new ArrayList<>(accepted.get(i)));
                    }
                }
            }
        }

        @Override
        public Policy build() {
            Policy policy = new Policy(this);

            policy.validate();

            return policy;
        }

        /**
         * A null argument is ignored and leaves any earlier disallowed list in place.
         */
        public Builder setDisallowedList(List<MatchCriteria> disallowed) {
            if (disallowed != null) {
                this.disallowed = new ArrayList<>(disallowed);
            }

            return this;
        }
    }
}
