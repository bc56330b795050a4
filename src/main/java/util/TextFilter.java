/*
 * Filters what is typed or pasted into a Swing text component. Characters outside the chosen set
 * are dropped, letters are case-folded for the uppercase, hexadecimal and lowercase sets, and the
 * text can be capped in length. For the numeric and float sets, the whole field is reparsed on
 * every insert and replaced by the parsed number.
 */
package util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*=======================================================
 *  TextFilter Object
 *  applies input filtering to any text component
 *=======================================================
 */
public class TextFilter extends PlainDocument {
	public static final String NUMERIC = "0123456789";
	public static final String FLOAT = "0123456789.";
	public static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
	public static final String ALPHA = UPPERCASE + LOWERCASE;
	public static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
	/**
	 * Digits then A to F, upper case only.
	 */
	public static final String HEXIDECIMAL = NUMERIC + UPPERCASE.substring(0, 6);
	
	private String filter;
	/**
	 * Zero or less means no limit.
	 */
	private int maxLength;
	
	public TextFilter() { this(ALPHA_NUMERIC); }
	public TextFilter(String filter) { this(filter, 0, false); }
	public TextFilter(String filter, int maxLength) { this(filter, maxLength, false); }
	public TextFilter(String filter, int maxLength, boolean negativeAccepted) {
		this.filter = filter;
		this.maxLength = maxLength;
		
		setNegativeAccepted(negativeAccepted);
		
	}
	
	public String getFilter() { return filter; }
	/**
	 * Only the numeric and float sets gain a minus sign. For any other set, a minus is removed
	 * unless negatives are accepted.
	 */
	public void setNegativeAccepted(boolean negativeAccepted) {
		if (filter.equals(NUMERIC) || filter.equals(FLOAT)) {
			if (negativeAccepted) 
				filter += "-";
		}
		else if (!negativeAccepted) filter = filter.replaceAll("-", "");
	}
	
	@Override
	public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
		if (string == null)	return;
		
		if (filter.equals(UPPERCASE) || filter.equals(HEXIDECIMAL))
			string = string.toUpperCase();
		else if (filter.equals(LOWERCASE))
			string = string.toLowerCase();
		
		String parse = string; 
		string = "";
		for (char c : parse.toCharArray()) 
			if (filter.indexOf(c) != -1) string += c;
		
		if (filter.equals(NUMERIC) || filter.equals(NUMERIC + "-")) {
			// The new text is joined to the current text and normalised, so typing 0 then 7 leaves
			// "7".
			string = (getText(0, getLength()) + string);
			// Text that is not an int, such as digits past its range, is refused; a lone minus
			// sign waits for its digits.
			if (string.length() > 0) 
				try { string = "" + Integer.parseInt(string); }
				catch (NumberFormatException e) { if (!string.equals("-")) return; }
			
			// The field is cleared and the parsed text is written from offset 0, so the offset
			// passed in is dropped.
			remove(0, getLength());
			offset = 0;
		}
		if (filter.equals(FLOAT) || filter.equals(FLOAT + "-")) {
			// Float.parseFloat rewrites the text, so typing "1" then "." gives "1.", which parses
			// to 1.0 and is shown as "1.0".
			string = (getText(0, getLength()) + string);
			// A leading minus sign or decimal point waits for its digits.
			if (string.length() > 0) 
				try { string = "" + Float.parseFloat(string); }
				catch (NumberFormatException e) { if (!string.matches("-?\\.?")) return; }
			
			remove(0, getLength());
			offset = 0;
		}
		
		// For the numeric sets getLength() is now zero, so the cap applies to the whole reparsed
		// text.
		if (string.length() + getLength() > maxLength && maxLength > 0)
			string = string.substring(0, maxLength - getLength());
		
		super.insertString(offset, string, attr);
	}
	
	@Override
	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
	}
	
}
