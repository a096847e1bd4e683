package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network interface Ad: any ad object that can be destroyed.
 */
public interface Ad {
    void destroy();
}
