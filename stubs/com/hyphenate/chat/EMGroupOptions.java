/** Stand-in for the chat SDK's group options (no server can be had here). */
package com.hyphenate.chat;

/**
 * No fields here, unlike the SDK's class, which carries the group style and member limit.
 */
public class EMGroupOptions {
}
