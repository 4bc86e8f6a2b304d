package com.lanrera.zxbook.user.account;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps letters, digits and underscores (Chinese characters count as letters) in a nickname and
 * drops every other character as it is typed.
 */
public class NickNameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                sb.append(c);
            }
        }
        return sb.length() == end - start ? null : sb;
    }
}
