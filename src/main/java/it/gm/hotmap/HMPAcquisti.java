/*
 * Abstract pair of boolean methods: one takes a Context, one a string.
 */
package it.gm.hotmap;

import android.content.Context;

public abstract class HMPAcquisti
{
	public abstract boolean checkAcquisti(Context cont);
	public abstract boolean acquista(String inAcquisto);
}
