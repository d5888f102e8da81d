package com.thread.TURBO.bridge.body;

/**
 * The participant's sign-up details.
 */
public class SignUpBody {
}
