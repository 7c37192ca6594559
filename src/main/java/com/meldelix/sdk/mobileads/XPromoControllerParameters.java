/*
 * Parameters with no members, shared by the chiclets, news tab and ticker controllers.
 */
package com.meldelix.sdk.mobileads;

class XPromoControllerParameters extends AdControllerParameters {
}
