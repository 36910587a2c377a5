/*
 * Pairs a schedule event with the events that complement it, built only by fromEvent through a
 * Builder.
 */
package com.raltatia.datacollection.events;

import com.raltatia.datacollection.schedules.types.ScheduleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EventPair implements Serializable {
	public ScheduleType event;
	public List<ScheduleType> complements;

	private EventPair() {
	}

	private EventPair(Builder builder) {
		event = builder.event;
		complements = builder.complements;
	}

	public static final class Builder {
		ScheduleType event;
		final List<ScheduleType> complements = new ArrayList<ScheduleType>();
	}

	/**
	 * The complement list ends up holding exactly the event's one complement; an event whose
	 * complement is null throws IllegalArgumentException instead.
	 */
	public static EventPair fromEvent(ScheduleType event) {
		Builder builder = new Builder();
		builder.event = event;

		if (event.complement != null) {
			ScheduleType complement = event.complement;
			builder.complements.add(complement);
		} else
			throw new IllegalArgumentException(
					"This event does not have a complement");

		return new EventPair(builder);
	}
}
