// Stand-in for the welnonia ad core's NetClient callback type.
package com.welnonia.cc;

import java.io.IOException;

public class NetClient {
    public interface ResponseCallback {
        void onResponse(NetCall call, NetResponse response);

        void onFailure(NetCall call, IOException e);
    }
}
