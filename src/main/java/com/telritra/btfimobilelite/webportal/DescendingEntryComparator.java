/*
 * Sorts TestInfo entries newest first by comparing testTimeMillis as decimal strings, second
 * against first.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class DescendingEntryComparator implements Comparator
{

	final WebPortalCase portalCase;

	DescendingEntryComparator(WebPortalCase portalCase)
	{
		this.portalCase = portalCase;
	}

	public int compareEntries(TestInfo first, TestInfo second)
	{
		String secondTime = "" + second.testTimeMillis;
		String firstTime = "" + first.testTimeMillis;
		// For times with equal digit counts this follows numeric order. E.g. first 1600 and second
		// 1700 give "1700".compareTo("1600") > 0, so 1700 sorts first.
		return secondTime.compareTo(firstTime);
	}

	@Override
	public int compare(Object first, Object second)
	{
		return compareEntries((TestInfo)first, (TestInfo)second);
	}
}
