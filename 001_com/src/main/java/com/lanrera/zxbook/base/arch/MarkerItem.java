/*
 * Marker interface: an ArchItem subtype that adds no members.
 */
package com.lanrera.zxbook.base.arch;

public interface MarkerItem extends ArchItem {
}
