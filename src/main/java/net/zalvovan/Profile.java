/*
 * Holds only Gender, with the three choices MALE, FEMALE and OTHER.
 */
package net.zalvovan;

public class Profile {

	public enum Gender {
		MALE,
		FEMALE,
		OTHER
	}
}
