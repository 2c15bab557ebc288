/*
 * Holds one time plan: type picks the kind, and the other fields carry the hours, minutes,
 * weekdays and date that kind uses. Values are kept as given; nothing here checks ranges or that
 * the fields match the type.
 */
package com.bridatec.vaneye2.strategy;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A time plan as stored in a time condition's desc (JSON). type: 0 period every day, 1 point every
 * day, 2 point on the given weekdays, 3 period on the given weekdays.
 */
public class TimeBean implements Serializable {

	/**
	 * A fixed id keeps earlier serialized forms readable after fields are added, under Java
	 * serialization's default rules.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * Starts as an empty set so a bean made by the no-arg constructor has weeks ready to add to;
	 * the full constructor and setWeeks store the caller's set itself, which may be null.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();
	private int hourSingle;
	private int minuteSingle;
	private int hourStart;
	private int minuteStart;
	private int hourEnd;
	private int minuteEnd;
	private int year;
	private int month;
	private int day;

	/**
	 * Leaves every int at 0, which reads as type 0, with an empty weeks set; setters fill the
	 * rest.
	 */
	public TimeBean() {
	}

	public TimeBean(int type, Set<Integer> weeks, int hourSingle, int minuteSingle, int hourStart, int minuteStart,
			int hourEnd, int minuteEnd, int year, int month, int day) {
		this.type = type;
		this.weeks = weeks;
		this.hourSingle = hourSingle;
		this.minuteSingle = minuteSingle;
		this.hourStart = hourStart;
		this.minuteStart = minuteStart;
		this.hourEnd = hourEnd;
		this.minuteEnd = minuteEnd;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Set<Integer> getWeeks() {
		return weeks;
	}

	public void setWeeks(Set<Integer> weeks) {
		this.weeks = weeks;
	}

	public int getHourSingle() {
		return hourSingle;
	}

	public void setHourSingle(int hourSingle) {
		this.hourSingle = hourSingle;
	}

	public int getMinuteSingle() {
		return minuteSingle;
	}

	public void setMinuteSingle(int minuteSingle) {
		this.minuteSingle = minuteSingle;
	}

	public int getHourStart() {
		return hourStart;
	}

	public void setHourStart(int hourStart) {
		this.hourStart = hourStart;
	}

	public int getMinuteStart() {
		return minuteStart;
	}

	public void setMinuteStart(int minuteStart) {
		this.minuteStart = minuteStart;
	}

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public int getMinuteEnd() {
		return minuteEnd;
	}

	public void setMinuteEnd(int minuteEnd) {
		this.minuteEnd = minuteEnd;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
