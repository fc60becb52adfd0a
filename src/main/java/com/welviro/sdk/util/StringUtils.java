/*
 * Static helpers for null-tolerant string work: case-insensitive search, pulling a dashed phone
 * number out of free text, joining, zero padding, form encoding, and number parsing that falls
 * back to a default or null instead of throwing. The null and blank checks go through
 * isNullOrEmpty, which treats whitespace-only text as empty, so the parsers and firstNonEmpty
 * reject "  " just as they reject null.
 */
package com.welviro.sdk.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
	/**
	 * Both sides are lower-cased with the default locale before contains is called; a null on
	 * either side gives false, and an empty subString matches any non-null str.
	 */
	@SuppressLint ("DefaultLocale")
	public static boolean containsIgnoreCase (String str, String subString)
	{
		if (str != null && subString != null)
		{
			return str.toLowerCase ().contains (subString.toLowerCase ());
		}
		return false;
	}
	
	/**
	 * Extract a phone number in the form of: "(1-)(XXX-)XXX-XXXX"
	 *
	 * @param number the string to inspect for phone numbers
	 *
	 * @return String Formatted as (1-)(XXX-)XXX-XXXX or null
	 */
	public static String findPhoneNumber (String number)
	{
		//Bail out early if our string is null or empty
		if (number == null || number.length () == 0) {return null;}
		
		//Number format is (1-)(XXX-)XXX-XXXX, with optional "1-" and optional area code
		Pattern numberFormat = Pattern.compile (".*?(?:(1-?)?\\(?(\\d{3})[-)])?(\\d{3}-\\d{4}).*");
		
		//Get rid of spaces.
		String normalizedNumber = number.replaceAll ("\\s", "");
		
		// After spaces are stripped, "Call 1 (555) 123-4567" becomes "Call1(555)123-4567"; the
		// lazy prefix stops at the 1, giving groups "1", "555" and "123-4567" and the result
		// "1-555-123-4567". For "555-1234" the optional area-code group cannot match, so only the
		// seven-digit part is returned.
		Matcher match = numberFormat.matcher (normalizedNumber);
		if (match.matches ())
		{
			String ld = match.group (1), ac = match.group (2), sl = match.group (3);
			
			StringBuilder out = new StringBuilder ();
			if (ld != null)
			{
				out.append (ld);
				// A bare "1" gets its dash here; "1-" was captured with its dash already.
				if (ld.length () == 1) {out.append ('-');}
			}
			if (ac != null)
			{
				out.append (ac).append ('-');
			}
			if (sl != null) {out.append (sl);}
			return out.toString ();
		}
		return null;
	}
	
	/**
	 * Whitespace-only strings are skipped too, and a null array gives null.
	 */
	public static String firstNonEmpty (String... strings)
	{
		if (strings != null)
		{
			for (String s : strings)
			{
				if (!isNullOrEmpty (s)) {return s;}
			}
		}
		//if none of the strings are non-null/non-empty, return null
		return null;
	}
	
	/**
	 * True as soon as any argument is null, empty or only whitespace; with no arguments the loop
	 * never runs and the result is false.
	 */
	public static boolean isNullOrEmpty (String... strings)
	{
		for (String s : strings)
		{
			if (s == null || s.length () == 0) {return true;}
			if (s.replaceAll ("\\s", "").length () == 0) {return true;}
		}
		return false;
	}
	
	/**
	 * Accepts only what Integer.parseInt accepts: "-42" passes, while "4.2", " 42" and values
	 * beyond the int range do not.
	 */
	public static boolean isNumeric (String str)
	{
		if (str == null || str.length () == 0) {return false;}
		
		try
		{
			Integer.parseInt (str);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}
	
	public static String makeString (Collection<String> strings, String delim)
	{
		StringBuilder result = new StringBuilder ();
		boolean appended = false;
		
		for (String s : strings)
		{
			if (appended) {result.append (delim);}
			else {appended = true;}
			result.append (s);
		}
		return result.toString ();
	}
	
	/**
	 * Prepends zeros until the length reaches padSize: ("7", 3) gives "007", and a string already
	 * that long or longer comes back unchanged.
	 */
	public static String padLeft (String num, int padSize)
	{
		StringBuilder sb = new StringBuilder ();
		for (int i = padSize - num.length (); i > 0; i--)
		{
			sb.append ('0');
		}
		sb.append (num);
		return sb.toString ();
	}
	
	public static double toDouble (String str)
	{
		return toDouble (str, 0.0);
	}
	
	public static int toInt (String num)
	{
		return toInt (num, 0);
	}
	
	public static Integer toIntOrNull (String num)
	{
		if (isNullOrEmpty (num)) {return null;}
		
		try
		{
			return Integer.parseInt (num);
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}
	
	public static long toLong (String num)
	{
		return toLong (num, 0);
	}
	
	public static Long toLongOrNull (String num)
	{
		if (isNullOrEmpty (num)) {return null;}
		
		try
		{
			return Long.parseLong (num);
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}
	
	/**
	 * Builds key=value pairs joined by '&' in the map's iteration order; only values are
	 * URL-encoded as UTF-8, so {q="a b"} yields "q=a+b", while keys are appended as given.
	 */
	public static String urlEncodedFormString (Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder ();
		boolean appended = false;
		for (Map.Entry<String, String> param : params.entrySet ())
		{
			if (appended)
			{
				sb.append ('&');
			}
			else {appended = true;}
			
			sb.append (param.getKey ());
			sb.append ('=');
			try
			{
				sb.append (URLEncoder.encode (param.getValue (), "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				//intentionally ignored because UTF-8 is a default Java charset, so we know it will always be supported
			}
		}
		
		return sb.toString ();
	}
	
	/**
	 * The two-argument parsers return defaultVal for null, blank or unparseable text; the
	 * one-argument forms above pass 0.
	 */
	public static double toDouble (String num, double defaultVal)
	{
		if (isNullOrEmpty (num)) {return defaultVal;}
		
		try
		{
			return Double.parseDouble (num);
		}
		catch (NumberFormatException nfe)
		{
			return defaultVal;
		}
	}
	
	public static int toInt (String num, int defaultVal)
	{
		if (isNullOrEmpty (num)) {return defaultVal;}
		
		try
		{
			return Integer.parseInt (num);
		}
		catch (NumberFormatException nfe)
		{
			return defaultVal;
		}
	}
	
	public static long toLong (String num, long defaultVal)
	{
		if (isNullOrEmpty (num)) {return defaultVal;}
		
		try
		{
			return Long.parseLong (num);
		}
		catch (NumberFormatException nfe)
		{
			return defaultVal;
		}
	}
	
	/**
	 * Two nulls count as equal and a null never equals a non-null; notEqual is the exact negation.
	 */
	public static boolean areEqual (String one, String other)
	{
		return (one == null && other == null) || (one != null && one.equals (other));
	}
	
	public static String emptyIfNull (String s)
	{
		return s == null ? "" : s;
	}
	
	public static boolean notEqual (String one, String other)
	{
		return !((one == null && other == null) || (one != null && one.equals (other)));
	}
}
