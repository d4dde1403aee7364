/*
 * Adds nothing to ContentData, but the class check in equals keeps the two types unequal.
 */
package com.symerex.client.connect.core.datasources;

public final class ContentDataAlias extends ContentData {
}
