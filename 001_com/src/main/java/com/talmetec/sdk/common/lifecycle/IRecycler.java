/*
 * Something that can be released and asked afterwards whether it was.
 */
package com.talmetec.sdk.common.lifecycle;

public interface IRecycler {
    boolean recycle();

    boolean isRecycled();
}
