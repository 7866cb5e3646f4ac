/*
 * Holds a major and minor version pair for VirtualViewer licensing.
 */
package com.quanelix.licensing.v4.objects;

public class VvLicense {
	public int 					 Major;
	public int 					 Minor;
}
