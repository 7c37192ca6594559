/*
 * A credit cache type with no members beyond BaseAdService.
 */
package com.meldelix.sdk.mobileads;

class DefaultIncentivizedAdCache extends BaseAdService implements IncentivizedAdCache {
}
