package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network class AdSettings: the integration error mode is
 * accepted and ignored.
 */
public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
