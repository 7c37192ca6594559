package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: a request's id, equal by value. */
public class RequestId {
    private final String mId;

    /**
     * Private in this stub, so ids come only from fromString; Amazon's RequestId also has a public
     * constructor that makes a fresh random id.
     */
    private RequestId(String id) {
        mId = id;
    }

    public static RequestId fromString(String id) {
        return new RequestId(id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && mId.equals(((RequestId) other).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return mId;
    }
}
