package com.thread.TURBO.bridge.body;

/**
 * Asks for (and returns) presigned upload URLs for captured images.
 */
public class PreSignedUrlBody {
}
