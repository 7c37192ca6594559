package com.fusepowered;

/** Stand-in for the Fuse ad network: an offer or reward that a callback carries. */
public class IAPOfferInfo {
}
