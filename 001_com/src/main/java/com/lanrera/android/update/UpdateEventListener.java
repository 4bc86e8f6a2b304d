/*
 * Callback that receives update events as an id, a label and string parameters.
 */
package com.lanrera.android.update;

import java.util.Map;

public interface UpdateEventListener {

    void onEvent(String id, String label, Map<String, String> params);

}
