// Stand-in for ShareSDK's OnekeyShare: with no share client, show() reports an error.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String platform;
    private PlatformActionListener callback;

    public void setDisappearShareToast(boolean disappear) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The title, text, URL and image setters are ignored in this stub, unlike OnekeyShare, which
     * puts them into the share.
     */
    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setTitleUrl(String url) {
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String url) {
    }

    public void setImageData(Bitmap bitmap) {
    }

    public void setImagePath(String path) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback != null) {
            callback.onError(new Platform() {
                @Override
                public String getName() {
                    return platform;
                }
            }, 9, new IllegalStateException("share client not installed"));
        }
    }
}
