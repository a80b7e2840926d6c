/* Stand-in for the legacy Facebook SDK's dialog error type (sign-in service, not rebuilt). */
package com.facebook.android;

/**
 * Lacks the SDK's error code and failing URL.
 */
public class DialogError extends Throwable {
}
