/*
 * Lists the crypto types a request can name; NONE is the only one.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyCryptoType {
	NONE
}
