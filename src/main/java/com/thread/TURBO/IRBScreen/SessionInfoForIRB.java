package com.thread.TURBO.IRBScreen;

/**
 * Reply of the IRB admin sign-in.
 */
public class SessionInfoForIRB {
}
