package com.thread.TURBO.model;

/**
 * Free visit slots of a site.
 */
public class TeleHealthAvailableSlots {
}
