package com.lanrera.android.cipher;

public final class R {
}
