/*
 * Package-private contract for exit-popup views: layout to inflate, view binding, listener and
 * data.
 */
package com.lanrera.zxbook.reader.exit;

import android.support.annotation.LayoutRes;
import android.view.View;

interface ExitViewContract {

    @LayoutRes
    int getLayoutId();

    void bindView(View view);

    void setListener(ExitListener listener);

    void setData(ExitWindowData data);
}
