/*
 * Declares an empty class that has no fields or methods.
 */
package com.bridatec.vaneye2.activity;

public class CheckUpdateActivity
		
{}
