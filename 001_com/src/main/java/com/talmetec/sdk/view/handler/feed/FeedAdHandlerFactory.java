package com.talmetec.sdk.view.handler.feed;

import com.talmetec.sdk.view.handler.AdHandlerFactoryAdapter;

/**
 * Handler factory of the Feed data source. No ad type of this source is served in this app, so
 * every request of it ends in AdHandler.EXCEPTION_HANDLER and the client gets an error.
 */
public class FeedAdHandlerFactory extends AdHandlerFactoryAdapter {
}
