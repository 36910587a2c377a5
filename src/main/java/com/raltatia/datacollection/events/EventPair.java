package com.raltatia.datacollection.events;

import com.raltatia.datacollection.schedules.ScheduleEvents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EventPair implements Serializable {
	public ScheduleEvents.ScheduleType event;
	public List<ScheduleEvents.ScheduleType> complements;

	private EventPair() {
	}

	private EventPair(Builder builder) {
		event = builder.event;
		complements = builder.complements;
	}

	public static final class Builder {
		ScheduleEvents.ScheduleType event;
		final List<ScheduleEvents.ScheduleType> complements = new ArrayList<ScheduleEvents.ScheduleType>();
	}

	public static EventPair fromEvent(ScheduleEvents.ScheduleType event) {
		Builder builder = new Builder();
		builder.event = event;

		if (event.complement != null) {
			ScheduleEvents.ScheduleType complement = event.complement;
			builder.complements.add(complement);
		} else
			throw new IllegalArgumentException(
					"This event does not have a complement");

		return new EventPair(builder);
	}
}
