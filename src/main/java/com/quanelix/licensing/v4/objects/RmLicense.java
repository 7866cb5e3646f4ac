/*
 * Holds a RasterMaster version pair and the format modules the license enables.
 */
package com.quanelix.licensing.v4.objects;

import com.quanelix.licensing.v4.common.Enums;

public class RmLicense {
	public int 					 Major;
	public int 					 Minor;
	public Enums.Format[]                Formats;
}
