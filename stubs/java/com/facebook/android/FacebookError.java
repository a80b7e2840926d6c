/* Stand-in for the legacy Facebook SDK's error type (sign-in service, not rebuilt). */
package com.facebook.android;

/**
 * Lacks the SDK's message constructor, error type and code.
 */
public class FacebookError extends RuntimeException {
}
