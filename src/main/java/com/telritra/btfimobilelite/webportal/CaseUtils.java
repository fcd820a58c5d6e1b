/*
 * Final class with no members, so it offers nothing to call.
 */
package com.telritra.btfimobilelite.webportal;

public final class CaseUtils
{
}
