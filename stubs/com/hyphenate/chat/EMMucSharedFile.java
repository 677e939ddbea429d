/** Stand-in for the chat SDK's group shared file (no server can be had here). */
package com.hyphenate.chat;

public class EMMucSharedFile {
}
