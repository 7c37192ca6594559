/*
 * Declares a FIFO of rewarded-ad credits: add appends at the tail, and poll takes the oldest
 * credit or returns null.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * The credits earned from rewarded ads, first in, first out.
 */
public interface IncentivizedCreditQueue extends AdService {
    void add(IncentivizedCredit incentivizedCredit);

    /**
     * @return the oldest credit, removed from the queue, or null when there is none
     */
    IncentivizedCredit poll();
}
