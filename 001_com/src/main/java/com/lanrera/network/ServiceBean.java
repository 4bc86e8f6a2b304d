package com.lanrera.network;

/** Marks a class that Gson fills from a server answer. */
public @interface ServiceBean {
}
