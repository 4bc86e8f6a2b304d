package com.lanrera.zxbook.splash;

import com.lanrera.network.ServiceBean;

/** One entry of /system/first-screen-ad/list; nothing reads its fields. */
@ServiceBean
public class SplashEntity {
}
