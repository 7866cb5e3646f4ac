package com.quanelix.office.officex.xlsx.helper;

import com.quanelix.office.officex.helper.Color;

import java.util.ArrayList;
import java.util.regex.Pattern;

//Date portion of xls(x) cell, and Functions for Easy parsing of numbers in 
//  Date format into strings.
public class DateFormat {
//#region enums
	//Indicates what kind of number we have.
	protected enum style { WHOLE, DEC,    FRAC, SCINOTE, DEFAULT, //number styles
	                       POSITIVE, NEGATIVE, ZERO,  TEXT  }  //number pieces
	
	//CLASS MEMBERS
//#endregion enums
	public double num;
	public DateFormatPiece trueDate;
	protected final String datepie = "yYmMdDhHsS.aA";
	
//#region constructors
	public DateFormat(String form, double num) {
		this.num = num;
		trueDate = selectPiece(form);
		// The lengths are cached once here, and trueParse loops against these cached values.
		trueDate.fullLen = trueDate.full.length();
		trueDate.notxtLen = trueDate.notxt.length();
	}
//#endregion constructors
	
//#region X logic
	//THIS OR SIMPLEPARSEFORCHARTS
	public XlsxHelper.ColoredCell parse() {
		XlsxHelper.ColoredCell final_cell = new XlsxHelper.ColoredCell();
		final_cell.Color = ((DateFormat.DateFormatPiece)trueDate).parseColor();
		final_cell.Number = trueDate.trueParse();
		return final_cell;
	}
	
	//THIS OR PARSE()
	public String simpleParseForCharts() {
		return trueDate.trueParse();
	}
//#endregion X logic
	
//#region Y logic
	//Slices the input format into relevant pieces based on the text logic.
	//Returns a piece that is relevant for the input number.
	private DateFormatPiece selectPiece(String full) {
		int formLen = full.length();
		DateFormatPiece[] pieces = new DateFormatPiece[4];
		pieces[0] = new DateFormatPiece();
		pieces[1] = new DateFormatPiece();
		pieces[2] = new DateFormatPiece();
		pieces[3] = new DateFormatPiece();
		String notxts = "";
		int nxtFi = 0, maxFi = 0;
		int chI = 0;
		while(chI < formLen) {
			char c = full.charAt(chI);
			if(c == ';') {
				pieces[nxtFi].full = full.substring(maxFi, chI);
				maxFi = chI + 1;
				nxtFi++;
			}
			// The next character is an escape or fill target, so it is skipped and never reaches
			// notxts.
			if(c == '\\' || c == '_' || c == '*') {
				chI++;
			} else if(c == '"') {
				chI++;
				while(full.charAt(chI) != '"' && chI < formLen)
					chI++;
			} else if(c == '[') {
				chI++;
				while(full.charAt(chI) != ']' && chI < formLen)
					chI++;
			} else if(c == '%') {
				// Every '%' anywhere in the format, in any section, multiplies the value by 100
				// again, so "0%;0%" scales it by 10000.
				num *= 100;
			} else {
				notxts += c;
			}
			chI++;
		}
		pieces[nxtFi].full = full.substring(maxFi);
		// With no ';' the whole format is a single section, used for every sign.
		if(nxtFi < 1) {
			pieces[0].full = full;
			pieces[0].notxt = notxts;
			pieces[0].pieceType = style.DEFAULT;
			return pieces[0];
		}
		// notxts keeps the ';' separators, so splitting it again lines the sections up with pieces
		// 0 to 3.
		String[] allnotxt = notxts.split(";");
		pieces[0].notxt = allnotxt[0];
		//missing sections fall back to the first one
		if(pieces[1].full == "") {
			pieces[1].full = pieces[0].full;
			pieces[1].notxt = pieces[0].notxt;
		} else
			pieces[1].notxt = allnotxt.length > 1 ? allnotxt[1] : "";
		if(pieces[2].full == "") {
			pieces[2].full = pieces[0].full;
			pieces[2].notxt = pieces[0].notxt;
		} else
			pieces[2].notxt = allnotxt.length > 2 ? allnotxt[2] : "";
		if(pieces[3].full == "") {
			pieces[3].full = pieces[0].full;
			pieces[3].notxt = pieces[0].notxt;
		} else
			pieces[3].notxt = allnotxt.length > 3 ? allnotxt[3] : "";
		
		// NaN fails all three comparisons, so only a NaN value reaches the fourth (text) section.
		if(num > 0) {
			pieces[0].pieceType = style.POSITIVE;
			return pieces[0];
		} else if(num < 0) {
			pieces[1].pieceType = style.NEGATIVE;
			// The negative section is applied to the magnitude; any minus sign has to come from
			// that section's own literals.
			num *= -1;
			return pieces[1];
		} else if(num == 0) {
			pieces[2].pieceType = style.ZERO;
			return pieces[2];
		} else {
			pieces[3].pieceType = style.TEXT;
			return pieces[3];
		}
	}

	//one of 4 sections of a number format
	protected class DateFormatPiece {
	//#region CLASS MEMBERS
		public String full;    //includes strings, colors, etc.
		public int fullLen, notxtLen;
		public String notxt;   //used to determine number format
		public style pieceType;//indicates the order and logic
		
		protected ArrayList<PortionEntry> LDList = new ArrayList<PortionEntry>();
		private boolean currencyFound = false;
		private boolean elapsedFound = false;
	//#endregion CLASS MEMBERS
		
	//#region constructor
		public DateFormatPiece() {
			full = "";
			notxt = "";
		}
	//#endregion constructor
		
	//#region z logic
		//Control hub for parsing a value using the current piece.
		public String trueParse() {
			String ret = "";
			// The value is split into date and time fields once, and every field below reads from
			// this.
			EasyDateTime hr = new EasyDateTime(num);
			boolean lastWasHour = false;
			
			// With no fraction-of-second placeholder the seconds are rounded instead of cut, e.g.
			// 12.6 s shows as 13.
			if(notxt.indexOf('.') < 0 && hr.milliseconds_1Digit() > 5) {
				hr.second += 1;
			}
			
			//attempt to construct the string the cell would display.
			boolean ampm = false;
			String literalText = "";
			int counter = 0;
			char curChar = 0;
			for(int x = 0; x < fullLen; x++) {
				for(; x < fullLen && datepie.indexOf(curChar = full.charAt(x)) < 0; x++) {
					if(curChar == '"') {
						int chx = full.substring(x+1).indexOf('\"');
						if(x + 1 < fullLen && full.charAt(x+1) == '\\')
							literalText += curChar;
						else if(chx >= 0) {
							if(literalText.length() > 0)
								LDList.add(new PortionEntry(DateFormat.this.cleanLiteral(literalText), datePortion.TEXT));
							// The quoted text is copied as it stands, without going through
							// cleanLiteral. x is then moved onto the closing quote.
							LDList.add(new PortionEntry(full.substring(x + 1, x + 1 + chx), datePortion.TEXT));
							x += chx + 1;
							literalText = "";
						}
						else
							literalText += curChar;
					} else if (curChar == '['){
						int cidx = full.substring(x).indexOf(']');
						if(x+1 < fullLen && full.charAt(x+1) == '\\')
							literalText += curChar;
						else if(cidx >= 0) {
							// "[$...]" is a currency symbol and only the first one is kept. Any
							// other bracket is taken as an elapsed-time unit such as [h].
							if(full.charAt(x+1) == '$' && full.charAt(x+2) != '-') {
								if(!currencyFound) { //just add if we need to
									currencyFound = true;
									if(literalText != "")
										LDList.add(new PortionEntry(DateFormat.this.cleanLiteral(literalText), datePortion.TEXT));
									literalText = full.substring(x+2, x+cidx);
								}
							} else if(!elapsedFound) {
								elapsedFound = true;
								if(literalText != "") {
									LDList.add(new PortionEntry(DateFormat.this.cleanLiteral(literalText), datePortion.TEXT));
									literalText = "";
								}
								switch(Character.toLowerCase(full.charAt(x+1))) {
								case 'h':
									// cidx - 1 is the letter count inside the brackets: "[hh]"
									// gives cidx 3 and width 2.
									LDList.add(new PortionEntry(hr.hours_Total(cidx - 1), datePortion.ABSOLUTE));
									lastWasHour = true;
									break;
								case 's':
									LDList.add(new PortionEntry(hr.seconds_Total(cidx - 1), datePortion.ABSOLUTE));
									break;
								case 'm':
									LDList.add(new PortionEntry(hr.minutes_Total(cidx - 1), datePortion.ABSOLUTE));
									break;
								}
							}
							// Moves x onto the closing ']', and the loop increment then steps past
							// it.
							x += cidx - 0;
						}
					} else {
						literalText += curChar;
					}
				}
				if(literalText != "")
					LDList.add(new PortionEntry(DateFormat.this.cleanLiteral(literalText), datePortion.TEXT));
				if(x < fullLen) {
					counter = 1;
					switch(curChar) {
					case 'S':case 's':
						while((x+counter) < fullLen &&
							Character.toLowerCase(full.charAt(x+counter)) == 's')
							counter++;
						LDList.add(new PortionEntry(hr.buildSecond(Math.min(counter, 2)), datePortion.SECOND));
						break;
					case 'M':case 'm':
						while((x+counter) < fullLen &&
							Character.toLowerCase(full.charAt(x+counter)) == 'm')
							counter++;
						// An 'm' run counts as minutes right after an hour run or right before a
						// second, and as month otherwise; the hour flag is cleared once it is used.
						int nextCode = x + counter;
						while(nextCode < fullLen && "yYmMdDhHsS".indexOf(full.charAt(nextCode)) < 0) {
							// quoted and escaped text is literal, not a code
							if(full.charAt(nextCode) == '\\')
								nextCode++;
							else if(full.charAt(nextCode) == '"' && full.indexOf('"', nextCode + 1) > 0)
								nextCode = full.indexOf('"', nextCode + 1);
							nextCode++;
						}
						if(!lastWasHour && !(nextCode < fullLen && Character.toLowerCase(full.charAt(nextCode)) == 's'))
							LDList.add(new PortionEntry(hr.buildMonth(Math.min(counter, 5)), datePortion.MONTH));
						else {
							LDList.add(new PortionEntry(hr.buildMinute(Math.min(counter, 2)), datePortion.MINUTE));
							lastWasHour = false;
						}
						break;
					case 'H':case 'h':
						while((x+counter) < fullLen &&
							Character.toLowerCase(full.charAt(x+counter)) == 'h')
							counter++;
						// Hours are stored as their letter count for now, because an AM/PM marker
						// later in the format decides 12 or 24 hour display.
						LDList.add(new PortionEntry(String.valueOf(counter), datePortion.HOUR));
						lastWasHour = true;
						break;
					case 'A':case 'a':
						counter = 0;
						// Near the end of the format the rest of the string is compared whole, and
						// x = fullLen then ends the scan.
						if(x+5 >= fullLen) {
							if(full.substring(x).equalsIgnoreCase("AM/PM"))
								LDList.add(new PortionEntry(hr.ampm_2Digit(), datePortion.TEXT));
							else if(full.substring(x).equalsIgnoreCase("A/P"))
								LDList.add(new PortionEntry(hr.ampm_1Digit(), datePortion.TEXT));
							x = fullLen;
							ampm = true;
						} else {
							if(full.substring(x, x + 5).equalsIgnoreCase("AM/PM")) {
								LDList.add(new PortionEntry(hr.ampm_2Digit(), datePortion.TEXT));
								x +=5;
							} else if(full.substring(x, x + 3).equalsIgnoreCase("A/P")) {
								LDList.add(new PortionEntry(hr.ampm_1Digit(), datePortion.TEXT));
								x += 3;
							} else
								counter = 1;
							ampm = true;
						}
						break;
					case '.':
						counter = 1;
						// The count includes the '.' itself, so ".00" passes 3.
						while((x+counter) < fullLen && full.charAt(x+counter) == '0')
							counter++;
						LDList.add(new PortionEntry(hr.buildMs(counter), datePortion.MILLISECOND));
						break;
					case 'D':case 'd':
						while((x+counter) < fullLen &&
							Character.toLowerCase(full.charAt(x+counter)) == 'd')
							counter++;
						LDList.add(new PortionEntry(hr.buildDay(Math.min(counter, 4)), datePortion.DAY));
						break;
					case 'Y':case 'y':
						while((x+counter) < fullLen &&
							Character.toLowerCase(full.charAt(x+counter)) == 'y')
							counter++;
						LDList.add(new PortionEntry(hr.buildYear(Math.min(counter, 4)), datePortion.YEAR));
						break;
					}
					// The outer loop adds one more, so this skips the rest of the run; for "yyyy",
					// counter is 4 and x moves on by 3.
					x += --counter;
				}
				
				literalText = "";
			}
			// Second pass over the pieces, done after the whole format has been read so that ampm
			// is final.
			if(ampm) {
				for(PortionEntry entry : LDList)
					if(entry.portion == datePortion.HOUR)
						entry.text = hr.buildHourStandard(Integer.parseInt(entry.text));
			}
			else {
				for(PortionEntry entry : LDList)
					if(entry.portion == datePortion.HOUR)
						entry.text = hr.buildHourMilitary(Integer.parseInt(entry.text));
			}
			for(int x = 0; x < LDList.size(); x++)
				ret += LDList.get(x).text;
			return ret;
		}
		
	//#endregion z logic
		
	//#region color logic
		//Extracts a leading bracketed color, if present, and strips it from the format.
		private Color parseColor() {
			//if it contains brackets, we might have a potential color to parse
			Color ret = null;
			try {
				if(full.charAt(0) != '[')
					return ret;
				else if(full.charAt(1) == '$')
					return ret;
				else {
					// Takes the text between the leading '[' and the first ']' as the color name.
					// The format then loses that prefix so it is not printed.
					ret = new Color(full.substring(1, full.indexOf(']')));
					full = full.substring(full.indexOf(']') + 1);
					fullLen = full.length();
					return ret;
				}
			} catch(Exception e) {
				// A format too short to index, or a name the Color constructor rejects, both give
				// no color.
				return null;
			}
		}
	//#endregion color logic
	}
	
	//Distinguishes literal and formatted text in a format string.
	private static class PortionEntry {
		public String text;
		public datePortion portion;
		
		public PortionEntry(String text, datePortion portion) {
			this.text = text;
			this.portion = portion;
		}
	}
	
	protected enum datePortion { YEAR, MONTH, DAY, HOUR, MINUTE,
		SECOND, MILLISECOND, ABSOLUTE, TEXT }

	//Drops single escape backslashes and asterisks, and turns underscores into an escape character.
	private String cleanLiteral(String value) {
		String ret = value;
		if(ret.contains("\\"))
			ret = Pattern.compile("(?!<=\\\\)\\\\(?!\\\\)").matcher(ret).replaceAll("");
		if(ret.contains("_"))
			ret = Pattern.compile("_").matcher(ret).replaceAll("" + ((char)27));
		if(ret.contains("*"))
			ret = Pattern.compile("\\*").matcher(ret).replaceAll("");
		return ret;
	}
//#endregion Y logic
}
