/*
 * One location-request action; LocationRequestTask's step1 implements it and hands itself to
 * LocationUpdateListener.
 */
package com.privotix.unityplugin;

abstract class LocationRequestStep {

    public abstract void runLocation();
}
