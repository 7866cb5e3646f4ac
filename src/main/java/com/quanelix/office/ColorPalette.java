/*
 * Builds a fixed table of 56 opaque colors in the constructor. The palette array is the only
 * state, and no method in this class changes it after construction.
 */
package com.quanelix.office;

import java.awt.Color;

class ColorPalette
{

	/**
	 * Sized exactly 56, and the constructor fills every index from 0 to 55, so no slot stays null.
	 * An index of 56 or more throws ArrayIndexOutOfBoundsException.
	 */
	Color palette[] = new Color[56];
	
	ColorPalette()
	{
		// Color(int) reads the low 24 bits as 0xRRGGBB with alpha fixed at 255. So 0 gives opaque
		// black and 0xFFFFFF gives opaque white.
		palette[0]= new Color(0);
		palette[1]= new Color(0xFFFFFF);
		
		palette[2]= new Color(0xFF0000);
		palette[3]= new Color(0x00FF00);
		palette[4]= new Color(0x0000FF);
		
		palette[5]= new Color(0xFFFF00);
		palette[6]= new Color(0xFF00FF);
		palette[7]= new Color(0x00FFFF);
		
		palette[8]= new Color(0x800000);
		palette[9]= new Color(0x008000);
		palette[10]= new Color( 0x000080);
		
		palette[11]= new Color(0x808000);
		palette[12]= new Color(0x800080);
		palette[13]= new Color(0x008080);
		palette[14]= new Color(0xC0C0C0);
		palette[15]= new Color(0x808080);

		 palette[16]= new Color(0x9999FF);
		 palette[17]= new Color(0x993366);
		 palette[18]= new Color(0xFFFFCC);
		 palette[19]= new Color(0xCCFFFF);

		 palette[20]= new Color(0x660066);
		 palette[21]= new Color(0xFF8080);
		 palette[22]= new Color(0x0066CC);
		 palette[23]= new Color(0xCCCCFF);

		 // Entries 24 to 31 repeat colors found at lower indices; for example, 24 equals 10 and 31
		 // equals 4. Entry 33 also repeats 19, and 53 repeats 17, so mapping a Color back to an
		 // index is not one-to-one.
		 palette[24]= new Color(0x000080);
		 palette[25]= new Color(0xFF00FF);
		 palette[26]= new Color(0xFFFF00);
		 palette[27]= new Color(0x00FFFF);

		 palette[28]= new Color(0x800080);
		 palette[29]= new Color(0x800000);
		 palette[30]= new Color(0x008080);
		 palette[31]= new Color(0x0000FF);

		 palette[32]= new Color(0x00CCFF);
		 palette[33]= new Color(0xCCFFFF);
		 palette[34]= new Color(0xCCFFCC);
		 palette[35]= new Color(0xFFFF99);

		 palette[36]= new Color(0x99CCFF);
		 palette[37]= new Color(0xFF99CC);
		 palette[38]= new Color(0xCC99FF);
		 palette[39]= new Color(0xFFCC99);

		 palette[40]= new Color(0x3366FF);
		 palette[41]= new Color(0x33CCCC);
		 palette[42]= new Color(0x99CC00);
		 palette[43]= new Color(0xFFCC00);

		 palette[44]= new Color(0xFF9900);
		 palette[45]= new Color(0xFF6600);
		 palette[46]= new Color(0x666699);
		 palette[47]= new Color(0x969696);

		 palette[48]= new Color(0x003366);
		 palette[49]= new Color(0x339966);
		 palette[50]= new Color(0x003300);
		 palette[51]= new Color(0x333300);

		 palette[52]= new Color(0x993300);
		 palette[53]= new Color(0x993366);
		 palette[54]= new Color(0x333399);
		 palette[55]= new Color(0x333333);

	}
}
