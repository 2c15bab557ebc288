/*
 * Holds one reservation's time settings as plain fields that the pickers set and read one at a
 * time. It implements Serializable, so every field, including the HashSet of weekdays, can be
 * written with Java serialization. No field is checked: hours, minutes, dates and types keep
 * whatever values callers give.
 */
package com.bridatec.vaneye2.aircleaner.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * What the time pickers edit: reservation type (0 by day, 1 by week), interval type (0 point,
 * 1 period), the weekdays (1 Sunday .. 7 Saturday), start and end time, date and a delay in
 * seconds.
 */
public class TimeParamBean implements Serializable {

	/**
	 * Fixed at 1, so Java serialization uses this value instead of deriving one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private int resevationType;
	private int intervalType;
	/**
	 * Starts as an empty set, so getWeeks returns a usable set until setWeeks replaces it. Because
	 * it is a set, a weekday added twice is kept only once.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private int year;
	private int month;
	private int day;
	private int delayTime;

	public int getResevationType() {
		return resevationType;
	}

	public void setResevationType(int resevationType) {
		this.resevationType = resevationType;
	}

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int intervalType) {
		this.intervalType = intervalType;
	}

	public Set<Integer> getWeeks() {
		// Returns the stored set itself, so adding or removing weekdays through it changes this
		// object.
		return weeks;
	}

	public void setWeeks(Set<Integer> weeks) {
		// Keeps the given set itself, not a copy. Passing null makes getWeeks return null.
		this.weeks = weeks;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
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

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
}
