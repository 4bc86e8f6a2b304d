/*
 * Picks the ad handler for each ad type on the api2 path. Splash requests get one of two splash
 * handlers depending on a request flag. Feed-list and reward-video requests each always get the
 * same handler class.
 */
package com.talmetec.sdk.view.handler.api2;

import android.util.Log;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.view.handler.AdHandler;
import com.talmetec.sdk.view.handler.AdHandlerFactoryAdapter;
import com.talmetec.sdk.view.handler.api2.feedlist.Api2FeedListAdHandler;
import com.talmetec.sdk.view.handler.splash.SplashHandler;
import com.talmetec.sdk.view.handler.splash.SplashHandlerV2;
import com.talmetec.sdk.view.handler.api2.video.Api2ExpressHandler;

public class Api2HandlerFactory extends AdHandlerFactoryAdapter {
    @Override
    protected AdHandler createSplashHandler(AdRequest request, ResponseData response) {

        // Bit 128 of the com.sdk.key.ESP parameter selects SplashHandlerV2; without it
        // SplashHandler is used. The response is not consulted.
        if (request.hasParameterBitValue("com.sdk.key.ESP", 128)) {
            Log.i("A2ADHDLERFCTY", "Api2SplashHandlerV2");
            return new SplashHandlerV2();
        } else {
            Log.i("A2ADHDLERFCTY", "Api2SplashHandler");
            return new SplashHandler();
        }
    }

    @Override
    protected AdHandler createInformationFlowHandler(AdRequest request, ResponseData response) {
        return new Api2FeedListAdHandler();
    }

    @Override
    protected AdHandler createRewardVideoHandler(AdRequest request, ResponseData response) {
        return new Api2ExpressHandler();
    }
}
