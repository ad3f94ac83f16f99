/*
 * Pairs a state with a city; both are set once in the constructor and afterwards only read.
 */
package com.fenrotix.chaxter.framework;

/**
 * One state,city row of state_city.csv.
 */
public class StateCity {
	private String State;
	private String City;

	public StateCity(String state, String city) {
		State = state;
		City = city;
	}

	public String getState() {
		return State;
	}

	public String getCity() {
		return City;
	}
}
