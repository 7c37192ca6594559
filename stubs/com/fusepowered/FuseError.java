package com.fusepowered;

/** Stand-in for the Fuse ad network: its error codes, each code being the ordinal. */
public enum FuseError {
    NONE, NOT_CONNECTED, REQUEST_FAILED, BAD_DATA;

    public static FuseError getErrorByCode(int code) {
        return code >= 0 && code < values().length ? values()[code] : REQUEST_FAILED;
    }
}
