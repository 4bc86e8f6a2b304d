/*
 * Unchecked exception thrown when a code request reports success without a true value.
 */
package com.lanrera.zxbook.user.account.phone;

public class ValidateCodeException extends RuntimeException {
}
