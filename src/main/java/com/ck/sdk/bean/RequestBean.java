package com.ck.sdk.bean;

/**
 * The charge channel of a server-made order; this channel reads nothing from it.
 */
public class RequestBean {
}
