package com.ck.sdk;

/**
 * A login result; this channel has no account login of its own, so it carries nothing.
 */
public class LoginResult {
}
