package de.pelvera.stuttgart.weldanor2.utils;

import java.util.Collection;
import java.util.stream.Collectors;

public class Namer {
	
	/**
	 * Generates a new name by appending a counter in brackets to the name if it is already in text. ("Example (2)")
	 * @param name A name
	 * @param text The text where the name should be added
	 * @return A new name which ends with a counter in brackets if the name was already used
	 */
	public static String nameBracket(String name, Collection<String> text) {
		return nameBracket(name, text, "", false);
	}
	
	/**
	 * Generates a new name by appending a counter to the name if it is already in text. ("Example2")
	 * @param name A name without brackets
	 * @param text The text where the name should be added
	 * @return A new name which ends with a juxtaposed counter if the name was already used
	 */
	public static String nameJuxt(String name, Collection<String> text) {
		return nameJuxt(name, text, "", false);
	}
	
	/**
	 * Generates a new name with the name and a counter in brackets juxtaposed if the name is already in text. If the name already
	 * ends with a number in brackets, that number is increased.
	 * @param name A name
	 * @param text The text where the name should be added
	 * @param originName If this name is inserted multiple times, the oldName can be generated out if the is the same name with the same number 
	 * @param originNameIsEqual Whether a single occurrence equal to originName is allowed
	 * @return A new name which is not used in the text and ends with a number in brackets
	 */
	public static String nameBracket(String name, Collection<String> text, String originName, boolean originNameIsEqual) {
		int count = 0;
		for(String s : text)
			count += s.equals(name) ? 1 : 0;
		// The name is kept when it is unused. With originNameIsEqual, it is also kept when its
		// only match is originName itself, such as an entry keeping its own name.
		if(count == 0 || originNameIsEqual && count == 1 && name.equals(originName)) //If the original Name is the same with your name just keep it
			return name;
		// A taken "Example (2)" becomes "Example (3)", and a plain name gets " (2)". The recursion
		// repeats until the result is unused.
		int num = isNumberedBracket(name);
		if (num != -1)
			return nameBracket(setNext(name, num + 1), text, originName, originNameIsEqual);
		return nameBracket(name + " (2)", text, originName, originNameIsEqual);
	}
	
	/**
	 * Generates a new name with the name and another counter juxtaposed if the name is already in text.
	 * @param name A name without brackets
	 * @param text The text where the name should be added
	 * @param originName If this name is inserted multiple times, the oldName can be generated out if the is the same name with the same number 
	 * @param originNameIsEqual Whether a single occurrence equal to originName is allowed
	 * @return A new name which is not used in the text and ends with a number juxtaposed
	 */
	public static String nameJuxt(String name, Collection<String> text, String originName, boolean originNameIsEqual) {
		int count = text.stream().filter(s -> s.equals(name)).collect(Collectors.toList()).size();
		if(count == 0 || originNameIsEqual && count == 1 && name.equals(originName)) //If the original Name is the same with your name just keep it
			return name;
		int num = isNumbered(name);
		if(num != -1) {
			// strip as many trailing digits as isNumbered has read
			int digits = name.length() > 1 && Character.isDigit(name.charAt(name.length()-2)) ? 2 : 1;
			return nameJuxt(name.substring(0, name.length()-digits) + (num + 1), text);
		}
		return nameJuxt(name + "2", text);
	}
	
	/**
	 * Sets the number before the end ")" in the name
	 * @param name
	 * @param i number
	 * @return the new name with the number before the end ")"
	 */
	private static String setNext(String name, int i) {
		// lastIndexOf keeps only the final bracket group, so "A (1) (4)" with i = 5 becomes "A (1)
		// (5)".
		int firstPar = name.lastIndexOf("(");
		return name.substring(0, firstPar+1) + i + ")";
	}
	
	/**
	 * Gets the number from the end and checks if the numbers were more then one
	 * @param name
	 * @return The juxtaposed number or -1 if there is no juxtaposed number at the end
	 */
	private static int isNumbered(String name) {
		// Only the last two characters count, so "Item123" yields 23 and "Item7" yields 7.
		if(name.length() > 0 && Character.isDigit(name.charAt(name.length()-1))) {
			int s1 = Integer.parseInt(name.substring(name.length()-1, name.length()));
			if(name.length() > 1 && Character.isDigit(name.charAt(name.length()-2)))
				return s1 + 10 * Integer.parseInt(name.substring(name.length()-2, name.length()-1));
			return s1;
		}
		return -1;
	}
	
	/**
	 * Gets the number in the middle if the form ...(123)" are the brackets at the end
	 * @param name
	 * @return The number (123) or -1 if it is no format with brackets at the end and a number inside
	 */
	private static int isNumberedBracket(String name) {
		// Fewer than three characters cannot hold "(n)".
		if(name.length() < 3)
			return -1;
		int firstPar = name.lastIndexOf("(");
		int lastPar = name.lastIndexOf(")");
		// ")" must be the last character. Anything between the brackets that is not an int, such
		// as "()" or "( 2)", yields -1.
		if(firstPar != -1 && lastPar == name.length()-1) {
			String numeric = name.substring(firstPar+1, lastPar);
			try {
				return Integer.parseInt(numeric);
			} catch (NumberFormatException e){
				return -1;
			}
		}
		return -1;
	}
}
