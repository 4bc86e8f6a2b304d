package com.lanrera.android.ad.base.config;

/** The ad networks a rule can pick: CSJ (Pangle), GDT, WY, MZ, JN, VIVO, BIRD, and ZX (own ads). */
public enum AdCode {
    CSJ, GDT, WY, MZ, JN, VIVO, BIRD, ZX
}
