package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: the answer to getUserData. */
public class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;

    public UserDataResponse(RequestStatus status) {
        mStatus = status;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }
}
