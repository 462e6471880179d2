/* Stand-in for the Amazon Publisher Services (DTB) SDK (not served here): every bid request ends in onFailure, posted on the main looper. */
package com.amazon.device.ads;

public final class AdError {
    AdError() {
    }
}
