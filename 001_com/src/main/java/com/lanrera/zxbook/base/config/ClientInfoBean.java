/*
 * Holds the client's location from the answer; getLocation stays null unless the answer includes
 * that object.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ServiceBean;

/** Answer of /system/getClientInfo: where the client is. */
@ServiceBean
public class ClientInfoBean {
    private Location location;

    public Location getLocation() {
        return location;
    }

    @ServiceBean
    public static class Location {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
