package com.thread.TURBO.model;

/**
 * Event bus event: the skin sensor has a new measurement.
 */
public class GpSkinMeasurement {
}
