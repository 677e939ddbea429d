/** Stand-in for the chat SDK's message body (no server can be had here): the parent of every body kind. */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
