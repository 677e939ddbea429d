/*
 * Adds no members, so it behaves exactly as BaseEntity does.
 */
package com.dravavex.im.ui.model;

public class Test extends BaseEntity {
}
