/*
 * Holds one short value and whether its pool entry is in use.
 */
package com.jaltebex.save;

public class Token{
	public boolean used;
	public short value;
}
