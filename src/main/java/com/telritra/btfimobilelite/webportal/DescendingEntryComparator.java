package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class DescendingEntryComparator implements Comparator
{

	final WebPortalCase portalState;

	DescendingEntryComparator(WebPortalCase accesscase)
	{
		portalState = accesscase;
	}

	/**
	 * Newest first, but timestamps compare as decimal strings, so order is numeric only for equal
	 * digit counts: 999 sorts before 1000.
	 */
	public int compareEntries(TestInfo info1, TestInfo info2)
	{
		String s = "" + info2.testTimeMillis;
		String s1 = "" + info1.testTimeMillis;
		return s.compareTo(s1);
	}

	@Override
	public int compare(Object obj, Object obj1)
	{
		return compareEntries((TestInfo)obj, (TestInfo)obj1);
	}
}
