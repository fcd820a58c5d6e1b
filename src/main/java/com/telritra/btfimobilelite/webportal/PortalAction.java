/*
 * Five constants, portal, login, webUrl, logout and unknown, with ordinals in that order.
 */
package com.telritra.btfimobilelite.webportal;

public enum PortalAction {
	portal, login, webUrl, logout, unknown
}
