/*
 * Splits a string once at construction, then hands out trimmed pieces by index or rejoins a range
 * of them; blank or missing pieces read as null.
 */
package it.gm.common;

public class CSTSplit {

	String fElements[] = null;

	public CSTSplit(String source, String separator)
	{
        String regSeparator = separator;
        // split() takes a regular expression, so these three characters are escaped to match
        // literally.
        if(separator.equals("|") || separator.equals("#") || separator.equals(".")) 
            regSeparator = "\\"+regSeparator;
    		
		//Applico uno spazio alla fine se separatore è l'ultimo
		if(source != null && source.length() > 0){
			// split() drops trailing empty strings, so a space is appended to keep the last field,
			// which is then blanked: "a|b|" becomes "a|b| ", splits into 3 pieces, and the last
			// piece is set to "".
			boolean splitLast = source.substring(source.length()-1).equals(separator);
			if(splitLast) source += " ";
			fElements = source.split(regSeparator);
			if(splitLast) fElements[fElements.length-1] = ""; 
		}
		
	}
	
	/**
	 * Returns 0 when the source was null or empty.
	 */
	public int lenght()
	{
		if(fElements != null)
			return fElements.length;
		
		return 0;
	}
	
	public String get(int index)
	{
		if(fElements != null && index < fElements.length){
			String v = fElements[index].trim();
			// Pieces are trimmed, so " " and "" both give null.
			if(v == null || v.length() <= 0) return null;
			return v;
		}
		
		return null;
	}
	
	public String get(int index, String notValid)
	{
		String value = get(index);
		return (value != null) ? value : notValid;
	}
	
	public String getString(String separator, int beginIndex, int endIndex)
	{
		if(fElements == null) return null;
		
		if(beginIndex < 0) beginIndex = 0;
		if(endIndex < 0) endIndex = fElements.length - 1;
		
		String ret = "";
		
		// Joins begin..end inclusive, putting the separator before every piece after the first,
		// even blank ones: "a| |c" with "," gives "a,,c". A negative begin means 0 and a negative
		// end means the last piece.
		for(int i = beginIndex; i <= endIndex; i++) {
			if(i > beginIndex) ret += separator;
			String elem = get(i);
			if(elem != null) ret += elem;
		}
			
		return ret; 
	}

	public String getString(String separator, int beginIndex)
	{
		return getString(separator, beginIndex, -1);
	}
	
	public String getString(String separator)
	{
		return getString(separator, -1, -1);
	}

}
