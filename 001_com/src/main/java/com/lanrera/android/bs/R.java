package com.lanrera.android.bs;

public final class R {
}
