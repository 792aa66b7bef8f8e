// Stand-in for the ad SDK's AdSize (no ad service exists here): g is the banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
