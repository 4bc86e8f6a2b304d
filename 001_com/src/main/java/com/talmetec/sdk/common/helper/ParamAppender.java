/*
 * A marker type with no methods, returned by ParamHolder's chained appends.
 */
package com.talmetec.sdk.common.helper;

public interface ParamAppender {
}
