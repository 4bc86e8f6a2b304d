package com.lanrera.zxbook.main.exit;

/** Answer of /user/campaign/getTakeInfo: today's score still to collect. */
public class TaskInfo {
    public String todayCanReceivedScore;
}
