package com.bridatec.vaneye2.device.mfresh.city;

/**
 * Lets a list jump to the first row of a named section.
 */
public interface Indexer {

	/**
	 * Obtain the start position of the given section
	 * 
	 * @param section
	 * @return
	 */
	public int getStartPositionOfSection(String section);

}
