/** Stand-in for the Weibo SDK's shared text (the app sets no member of it). */
package com.sina.weibo.sdk.api;

public class TextObject {
}
