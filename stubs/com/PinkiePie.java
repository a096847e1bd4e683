package com;

/**
 * Stand-in for com.PinkiePie, a placeholder that took the place of the ad SDK's load and show
 * calls: both methods do nothing, so those ads are never loaded or shown.
 */
public class PinkiePie {
    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
