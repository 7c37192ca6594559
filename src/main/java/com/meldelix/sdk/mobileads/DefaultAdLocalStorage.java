/*
 * Local storage with only BaseAdService's lifecycle and nothing stored of its own.
 */
package com.meldelix.sdk.mobileads;

class DefaultAdLocalStorage extends BaseAdService implements AdLocalStorage {
}
