package com.telritra.btfimobilelite.webportal;

/**
 * Update checks reset to STATE_NONE on finishing, whatever the outcome.
 */
public enum UpdateState {
	STATE_NONE, STATE_CHECKING, STATE_WAIT_FOR_NETWORK
}
