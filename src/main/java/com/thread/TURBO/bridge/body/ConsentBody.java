package com.thread.TURBO.bridge.body;

/**
 * The participant's single-consent signature.
 */
public class ConsentBody {
}
