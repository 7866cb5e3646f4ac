package com.quanelix.afp;

/**
 * IM image (IID/ICP) parameters read by ioca: flags, unit base, resolutions, size, origin.
 */
class ParagraphInfo {
	byte flags;
	byte unitBase;
	/**
	 * readBilevelImage divides both resolutions by ten after reading them.
	 */
	short hResolution;
	short vResolution;
	short width;
	short height;
	short xOrigin;
	short yOrigin;
	short trailer;
}
