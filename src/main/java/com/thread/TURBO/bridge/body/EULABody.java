package com.thread.TURBO.bridge.body;

/**
 * Accepts the end-user licence agreement.
 */
public class EULABody {
}
