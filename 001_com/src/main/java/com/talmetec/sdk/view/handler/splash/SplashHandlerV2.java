package com.talmetec.sdk.view.handler.splash;

/**
 * The splash handler for requests with ESP bit 128; it shows the own-server splash the same way.
 */
public class SplashHandlerV2 extends SplashHandler {
}
