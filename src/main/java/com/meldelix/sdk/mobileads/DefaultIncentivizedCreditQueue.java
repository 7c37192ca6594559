/*
 * Keeps earned incentivized credits in memory, first in, first out. Both add and poll are
 * synchronized on this object, so callers on different threads never change the list at the same
 * time.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The credit queue, in memory.
 */
class DefaultIncentivizedCreditQueue extends BaseAdService implements IncentivizedCreditQueue {
    /**
     * Lives only as long as this object, and LinkedList.poll returns null when it is empty.
     */
    private final Queue<IncentivizedCredit> mCredits = new LinkedList<IncentivizedCredit>();

    @Override
    public synchronized void add(IncentivizedCredit incentivizedCredit) {
        mCredits.add(incentivizedCredit);
    }

    @Override
    public synchronized IncentivizedCredit poll() {
        return mCredits.poll();
    }
}
