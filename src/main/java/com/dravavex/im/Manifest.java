package com.dravavex.im;

/**
 * These names must equal the custom permissions declared for the com.dravavex.im package, or the push
 * receivers will not match them.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dravavex.im.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dravavex.im.permission.MIPUSH_RECEIVE";
    }
}
