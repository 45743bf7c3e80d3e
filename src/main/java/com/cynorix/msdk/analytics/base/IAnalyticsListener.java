package com.cynorix.msdk.analytics.base;

/**
 * Listener that a caller may hand to an analytics backend through AnalyticsBase.setListener.
 */
public interface IAnalyticsListener {
}
