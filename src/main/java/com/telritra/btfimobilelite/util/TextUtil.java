package com.telritra.btfimobilelite.util;

import java.math.BigDecimal;

/**
 * Formats durations and checks for empty values.
 */
public class TextUtil 
{
    public static String formatDuration(int duration)
	{
		String strDuration = null;
		// Values above 1000 ms become seconds with one decimal, so 1500 gives "1.5 s", while 1000
		// gives "1000 ms".
		if (duration > 1000)
		{
		    double dDuration  = NumberFormats.roundTo(duration/1000.0,1,BigDecimal.ROUND_HALF_UP); 
		    strDuration = dDuration + " s";
		}
		else
		{	
		    strDuration = duration + " ms";
		}
		return strDuration;
	}
 
    public static boolean isEmpty(Object object)
    {
        if ( object == null){
		    return true;
		}else if ( "".equals(object)){
		    return true;
		}else if ( "null".equals(object)){
		    return true;
		}else if ( "".equals(object.toString().trim())){
		    return true;
		}
		return false;
    }
}
