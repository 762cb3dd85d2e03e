package com.melrenor.sdk.android.promo;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Structure to hold criteria for an ad request.
 */
public class PromoRequest {

	/**
	 * Enum type to hold 'Gender'. Allow incorrect data type not to be included
	 * in the request constructed by the user.
	 * 
	 */
	public enum Gender {
		ALL, MALE, FEMALE;
		/**
		 * Returns the Gender enum.
		 * 
		 * @param value
		 *            to convert to the Gender enum.
		 * @return
		 */
		public static Gender forValue(String value) {
			// Upper-cases with Locale.ENGLISH, so "male" maps to MALE under any device locale.
			// Unknown names throw IllegalArgumentException, and null throws NullPointerException.
			return valueOf(value.toUpperCase(Locale.ENGLISH));
		}

		/**
		 * Returns the value as a String.
		 * 
		 * @return String
		 */
		public String value() {
			return name();
		}
	}

	// Private variables
	private Gender gender;
	private Date birthDate;
	private Set<String> keywords;
	private boolean testMode;

	/**
	 * Default initializer for creating the instance of PromoRequest.
	 */
	public PromoRequest() {
		// Defaults to ALL, no birth date and an empty, mutable keyword set.
		this(Gender.ALL, null, new HashSet<String>());
	}

	/**
	 * Initializer for creating the instance of PromoRequest with parameter.
	 * 
	 * @param gender
	 *            defines the gender of the user.
	 * @param birthDate
	 *            defines the birthday of the user.
	 * @param keywords
	 *            defines the keyword set for searching of ads.
	 */
	public PromoRequest(Gender gender, Date birthDate, Set<String> keywords) {
		this.gender = gender;
		this.birthDate = birthDate;
		// The set is kept by reference, not copied, so later changes by the caller show up in the
		// next request.
		this.keywords = keywords;
		// Requests are live unless setTestMode(true) is called.
		this.testMode = false;
	}

	/**
	 * Sets the mode of the advertisemenet service. Set to <b>true</b> for
	 * test-use and <b>false</b> for live service.
	 * 
	 * @param testMode
	 *            to set the mode.
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/**
	 * Returns whether the a PromoRequest in a test mode.
	 * 
	 * @return boolean to indicate the mode of the PromoRequest is in.
	 */
	public boolean isInTestMode() {
		return this.testMode;
	}
	
	/**
	 * Returns the gender of the user.
	 * 
	 * @return Gender
	 */
	public Gender getGender() {
		return gender;
	}

	/**
	 * Sets the gender of the user.
	 * 
	 * @param gender
	 *            to set for the user.
	 */
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Returns the birthday of the user.
	 * 
	 * @return Date
	 */
	public Date getBirthDate() {
		return birthDate;
	}

	/**
	 * Sets the birthday of the user with specifying year, month, and day.
	 * 
	 * @param year
	 *            to set the birthday.
	 * @param month
	 *            to set the birthday.
	 * @param day
	 *            to set the birthday.
	 */
	public void setBirthDate(int year, int month, int day) {
		// Month is zero-based: setBirthDate(1990, 0, 15) is 15 January 1990, at midnight in the
		// default time zone.
		GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, day);
		this.birthDate = gregorianCalendar.getTime();
	}

	/**
	 * Sets directly the birthday of the user as Date type.
	 * 
	 * @param birthDate
	 *            defines the birthday of the user as Date type.
	 */
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	/**
	 * Returns the keywords for searching of ads.
	 * 
	 * @return Set of keywords.
	 */
	public Set<String> getKeywords() {
		return keywords;
	}

	/**
	 * Sets the Set of keywords for searching of ads.
	 * 
	 * @param keywords
	 *            as a set of keywords.
	 */
	public void setKeywords(Set<String> keywords) {
		// Null is accepted here; addKeyword recreates an empty set when needed.
		this.keywords = keywords;
	}

	/**
	 * Adds a single keyword to the Set of keywords.
	 * 
	 * @param keyword
	 *            to add to the set.
	 * @return {@code true} if the keyword is added; {@code false} if not.
	 */
	public boolean addKeyword(String keyword) {
		// Recreates the set when setKeywords(null) left it empty of a reference.
		if (keywords == null) {
			keywords = new HashSet<String>();
		}

		return keywords.add(keyword);
	}

	/**
	 * Removes a single keyword from the Set of keywords.
	 * 
	 * @param keyword
	 *            to remove from the Set.
	 * @return {@code true} if the keyword is removed; {@code false} if not.
	 */
	public boolean removeKeyword(String keyword) {
		// With no set, an empty one is created and false is returned, since nothing could be
		// removed.
		if (keywords == null) {
			keywords = new HashSet<String>();
			return false;
		} else {
			return keywords.remove(keyword);
		}
	}
}
