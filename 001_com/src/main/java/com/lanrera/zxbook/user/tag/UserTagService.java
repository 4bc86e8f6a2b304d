/*
 * Declares the server call that records one user behavior, and the behavior names it accepts.
 */
package com.lanrera.zxbook.user.tag;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface UserTagService {
    /**
     * These strings go out as the behavior query value and also serve as preference keys in
     * UserTagManager.
     */
    String BEHAVIOR_LOCAL_IMPORT = "local_import";
    String BEHAVIOR_LOCAL_READ = "local_read";
    String BEHAVIOR_ONLINE_SEARCH = "online_search";
    String BEHAVIOR_ONLINE_READ = "online_read";

    @GET("/system/recordUserBehavior")
    HttpResultBean<RecordResult> recordUserBehavior(@Query("behavior") String behavior);
}
