package it.gm.common;

/**
 * Mutable int holder, so that a method can hand back a number beside its result.
 */
public class CSTInteger {
	int valore = 0;

	/**
	 * Starts at 0, so a holder that is never set reads back 0.
	 */
	public void set(int v) { valore = v; }

	public int get() { return valore; }
}
