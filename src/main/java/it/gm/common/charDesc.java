/*
 * Groups one character with an int and a code string, set at construction.
 */
package it.gm.common;

final class charDesc {
	char c;
	int n;
	String code;
	charDesc(char ch, int num, String cod) { c=ch; n=num; code=cod; }
}
