/*
 * Provides static helpers that round numbers and format byte sizes, rates, percentages and
 * durations for display. Rounding goes through BigDecimal with a fixed scale. The size helpers
 * come in pairs: one returns the scaled number and the other returns the matching unit, using the
 * same over-1024 thresholds.
 */
package com.telritra.btfimobilelite.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormats {

	public static double roundTo(double value, int digitNumber, int roundMode)
	{
		// new BigDecimal(double) keeps the exact binary value. So roundTo(2.675, 2, HALF_UP) gives
		// 2.67, because the stored value is just below 2.675.
		return new BigDecimal(value)
					.setScale(digitNumber, roundMode).doubleValue();
	}

	public static double scaleBytes(long length)
	{
		// The thresholds are strict and are tested on the already-rounded value. For example,
		// 3,000,000 bytes goes to 2929.7 and then to 2.86 (MB). For 1,048,580 bytes the rounded
		// 1024.0 is not above 1024, so the result stays in KB.
		double fileSize = length;
		// B->KB
		if (fileSize > 1024) {		
			fileSize = roundTo(length/1024.0, 1, BigDecimal.ROUND_HALF_UP);
			if (fileSize > 1024) {
				fileSize = roundTo(fileSize/1024.f, 2, BigDecimal.ROUND_HALF_UP);
				if (fileSize > 1024) {
					// The GB figure is recomputed from the raw length rather than from the rounded
					// MB value.
					fileSize = roundTo(length/1024.0/1024.0/1024.0, 3, BigDecimal.ROUND_HALF_UP);
				}
			}
		}	
		
		return fileSize;
	}
	
	public static int roundToInt(double value)
	{
		// HALF_UP rounds away from zero, so 2.5 gives 3 and -2.5 gives -3. Values outside the int
		// range make parseInt throw NumberFormatException.
		return Integer.parseInt(
				new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
	}
	
	public static String getPercentString(int nPercent)
	{
		String strPercent = null;

		// Pads each result to four characters so columns line up: 5 gives " 5% ", 42 gives " 42%"
		// and 100 gives "100%". A negative input is logged and returns null.
		if (nPercent < 0) {
			Logger.error("NumberPlan", "<func: getPercentInFormatString> failed to format, " + "nPercent:"
					+ nPercent);
		}
		else if (nPercent < 10) { //	<10%
			strPercent = " " + nPercent + "% ";		
		} else if (nPercent >= 10 && nPercent < 100) {	// 10%..99%
			strPercent = " " + nPercent + "%";
		} else {// 100% or more
			strPercent = nPercent + "%";
		}
		
		return strPercent;
	}
	
	public static double round2(double duration)
	{
		return new BigDecimal(duration).setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static String getTimeString(int nMillSeconds)
	{
		String strTime = null;
		
		if (nMillSeconds < 0) {
			Logger.error("NumberPlan", "<func: getTimeInString> failed to format, " + "nMillSeconds:"
					+ nMillSeconds);
		}
		else{
			// Exactly 1000 stays in milliseconds ("  1000ms"), while 1500 gives "  1.50 s". The
			// default locale decides the decimal separator.
			if (nMillSeconds>1000)
			{
				strTime = "  " + String.format("%3.2f", nMillSeconds/1000.0) + " s";
			}else
			{	
				strTime = "  "+ (nMillSeconds) +"ms";
			}
		}
		
		return strTime;
	}
	
	public static String sizeUnit(long length)
	{
		String fileUnit = "B";
		double fileSize = length;
		// B->KB
		if (fileSize > 1024) {		
			fileSize = roundTo(length/1024.0, 1, BigDecimal.ROUND_HALF_UP);
			fileUnit = "KB";
			if (fileSize > 1024) {
				fileUnit = "MB";
				fileSize = roundTo(fileSize/1024.f, 2, BigDecimal.ROUND_HALF_UP);
				if (fileSize > 1024) {
					fileUnit = "GB";
					fileSize = roundTo(length/1024.0/1024.0/1024.0, 3, BigDecimal.ROUND_HALF_UP);
				}
			}
		}	
		
		return fileUnit;
	}
	
	public static String formatInteger(double value)
	{
		// DecimalFormat rounds half-even by default, so 2.5 formats as "2" and 3.5 as "4".
		DecimalFormat df = new DecimalFormat("0");
		
		return df.format(value);
	}
	
	// data rate in kilo or mega
	public static String formatRate(int rate)
	{
		String strFormatted = null;
		// Uses the same strict thresholds: 2048 gives "2.00Kb/s", while 1024 stays "1024.00b/s".
		if (rate > 1024 * 1024) {
			strFormatted = String.format("%3.2fMb/s", rate/1024.0/1024.0);
		} else if (rate > 1024) {
			strFormatted = String.format("%3.2fKb/s", rate/1024.0);
		} else {
			strFormatted = String.format("%3.2fb/s", (double) rate);
		}
		
		return strFormatted;
	}
	
	public static String format2Decimals(double value)
	{
		DecimalFormat df = new DecimalFormat("0.00");		
		return df.format(value);
	}
	
	public static double scaleBytesValue(double fileSize)
	{
		// B->KB
		if (fileSize > 1024) {		
			// Unlike scaleBytes, each step divides the previous rounded value, so the GB result
			// builds on the rounded MB figure.
			fileSize = roundTo(fileSize/1024.f, 1, BigDecimal.ROUND_HALF_UP);
			if (fileSize > 1024) {
				fileSize = roundTo(fileSize/1024.f, 2, BigDecimal.ROUND_HALF_UP);
				if (fileSize > 1024) {
					fileSize = roundTo(fileSize/1024.f, 3, BigDecimal.ROUND_HALF_UP);
				}
			}
		}	
		
		return fileSize;
	}
	
	public static String sizeUnitForValue(double size)
	{
		String fileUnit = "B";
		
		if (size > 1024) {		
			size = roundTo(size/1024.f, 1, BigDecimal.ROUND_HALF_UP);
			fileUnit = "KB";
			if (size > 1024) {
				fileUnit = "MB";
				size = roundTo(size/1024.f, 2, BigDecimal.ROUND_HALF_UP);
				if (size > 1024) {
					fileUnit = "GB";
					size = roundTo(size/1024.f, 3, BigDecimal.ROUND_HALF_UP);
				}
			}
		}	
		
		return fileUnit;
	}

	public static String formatSpeed(double fileSize)
	{
		// The value and the unit are computed separately with matching thresholds. For example,
		// 1536.0 gives "1.5KB/S".
		return scaleBytesValue(fileSize) + sizeUnitForValue(fileSize) + "/S";
	}
}
