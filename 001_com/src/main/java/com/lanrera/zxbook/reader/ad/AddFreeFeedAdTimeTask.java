/*
 * Wraps the service's addFreeFeedAdTime request in a Callable, so the request runs on whichever
 * thread invokes call and its result is returned unchanged.
 */
package com.lanrera.zxbook.reader.ad;

import java.util.concurrent.Callable;

final class AddFreeFeedAdTimeTask implements Callable {
    private final ReaderVideoRewardService service;

    private AddFreeFeedAdTimeTask(ReaderVideoRewardService service) {
        this.service = service;
    }

    static Callable create(ReaderVideoRewardService service) {
        return new AddFreeFeedAdTimeTask(service);
    }

    @Override
    public Object call() {
        return service.addFreeFeedAdTime();
    }
}
