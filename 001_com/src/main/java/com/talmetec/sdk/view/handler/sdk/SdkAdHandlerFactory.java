package com.talmetec.sdk.view.handler.sdk;

import com.talmetec.sdk.view.handler.AdHandlerFactoryAdapter;

/**
 * Handler factory of the Sdk data source. No ad type of this source is served in this app, so
 * every request of it ends in AdHandler.EXCEPTION_HANDLER and the client gets an error.
 */
public class SdkAdHandlerFactory extends AdHandlerFactoryAdapter {
}
