/*
 * Keeps cues in a list ordered by start time and treats the last cue starting at or before a time
 * as the only one shown then. add inserts in order and reports whether the new cue is the one
 * showing now, and findCueIndex finds the boundary that getCues and clearCuesBefore use. An end
 * time of -9223372036854775807L means the cue lasts until a later cue takes over.
 */
package app.cues;

import java.util.ArrayList;

import app.checks.Assertions;

import app.subtitles.Cue;

import app.tracks.CollectionsUtils;
import app.tracks.TrackList;
import app.tracks.TrackListFactory;
import app.tracks.TrackSource;

public final class ListCueStore implements CueStore {
	public final ArrayList cues;

	public ListCueStore(int mode) {
		switch (mode) {
			case 1:
				this.cues = new ArrayList();
				break;
			default:
				this.cues = new ArrayList();
		}
	}

	@Override
	public TrackListFactory getCues(long timeUs) {
		// index - 1 is the last cue starting at or before timeUs; with starts 0 (end 5) and 10,
		// time 7 gives index 1, and cue 0 ended at 5, so the result is empty.
		int index = findCueIndex(timeUs);

		if (index == 0) {
			TrackSource source = TrackListFactory.EMPTY_SOURCE;
			return TrackList.EMPTY;
		}

		ArrayList cues = this.cues;
		Cue cue = (Cue) cues.get(index - 1);

		long endTimeUs = cue.endTimeUs;
		if (endTimeUs != -9223372036854775807L) {
			if (timeUs >= endTimeUs) {
				TrackSource source = TrackListFactory.EMPTY_SOURCE;
				return TrackList.EMPTY;
			}
		}

		return cue.content;
	}

	@Override
	public long getNextCueChangeTimeUs(long timeUs) {
		ArrayList cues = this.cues;

		if (cues.isEmpty()) {
			return Long.MIN_VALUE;
		}
		if (timeUs < ((Cue) cues.get(0)).startTimeUs) {
			return ((Cue) cues.get(0)).startTimeUs;
		}

		for (int i = 1; i < cues.size(); i++) {
			Cue currentCue = (Cue) cues.get(i);

			// At the first cue starting after timeUs, the previous cue's end counts only if it is
			// set and lies between timeUs and that start; with cues 0-5 and 10+, time 3 yields 5
			// and time 7 yields 10.
			if (timeUs < currentCue.startTimeUs) {
				long previousEndTimeUs = ((Cue) cues.get(i - 1)).endTimeUs;
				long currentStartTimeUs = currentCue.startTimeUs;

				if (previousEndTimeUs == -9223372036854775807L ||
						previousEndTimeUs <= timeUs ||
						previousEndTimeUs >= currentStartTimeUs) {

					return currentStartTimeUs;
				}

				return previousEndTimeUs;
			}
		}

		long lastEndTimeUs = ((Cue) CollectionsUtils.getLast(cues)).endTimeUs;
		if (lastEndTimeUs == -9223372036854775807L ||
				timeUs >= lastEndTimeUs) {

			return Long.MIN_VALUE;
		} else {
			return lastEndTimeUs;
		}
	}

	@Override
	public long getPreviousCueChangeTimeUs(long timeUs) {
		ArrayList cues = this.cues;

		if (!cues.isEmpty()) {
			// Finds the latest start or end not after timeUs, looking only at the cue before the
			// first later-starting one; with cues 0-5 and 10+, time 3 gives 0 and time 7 gives 5.
			if (timeUs >= ((Cue) cues.get(0)).startTimeUs) {
				for (int i = 1; i < cues.size(); i++) {
					Cue currentCue = (Cue) cues.get(i);
					long currentStartTimeUs = currentCue.startTimeUs;

					if (timeUs != currentStartTimeUs) {
						if (timeUs < currentStartTimeUs) {
							Cue previousCue = (Cue) cues.get(i - 1);
							long previousEndTimeUs = previousCue.endTimeUs;

							if (previousEndTimeUs != -9223372036854775807L) {
								if (previousEndTimeUs > timeUs) {
									return previousCue.startTimeUs;
								}
								return previousEndTimeUs;
							} else {
								return previousCue.startTimeUs;
							}
						}
					} else {
						return currentStartTimeUs;
					}
				}

				Cue lastCue = (Cue) CollectionsUtils.getLast(cues);
				long lastEndTimeUs = lastCue.endTimeUs;

				if (lastEndTimeUs != -9223372036854775807L) {
					if (timeUs < lastEndTimeUs) {
						return lastCue.startTimeUs;
					}
					return lastEndTimeUs;
				} else {
					return lastCue.startTimeUs;
				}
			}
		}

		return -9223372036854775807L;
	}

	@Override
	public void clear() {
		cues.clear();
	}

	@Override
	public boolean add(Cue cue, long currentTimeUs) {
		long newCueStartTimeUs = cue.startTimeUs;
		Assertions.checkArgument(newCueStartTimeUs != -9223372036854775807L);

		boolean isCueActive;

		if (newCueStartTimeUs <= currentTimeUs) {
			long newCueEndTimeUs = cue.endTimeUs;
			isCueActive = newCueEndTimeUs == -9223372036854775807L || currentTimeUs < newCueEndTimeUs;
		} else {
			isCueActive = false;
		}

		ArrayList cues = this.cues;
		// Scans from the back to insert after the last cue with an equal or earlier start, so
		// equal starts keep arrival order; a skipped cue that has already started by currentTimeUs
		// outranks the new one, which is then reported inactive (existing start 10, new start 5,
		// time 12 gives false).
		for (int i = cues.size() - 1; i >= 0; i--) {
			if (newCueStartTimeUs >= ((Cue) cues.get(i)).startTimeUs) {
				cues.add(i + 1, cue);
				return isCueActive;
			}

			if (((Cue) cues.get(i)).startTimeUs <= currentTimeUs) {
				isCueActive = false;
			}
		}
		cues.add(0, cue);

		return isCueActive;
	}

	@Override
	public void clearCuesBefore(long timeUs) {
		// Removes every cue starting at or before timeUs, including one that may still be showing.
		int removeIndex = findCueIndex(timeUs);

		if (removeIndex > 0) {
			cues.subList(0, removeIndex).clear();
		}
	}

	// Index of the first cue that starts after timeUs, or the list size if none does.
	public int findCueIndex(long timeUs) {
		// A linear scan that relies on add keeping the list in start-time order.
		int index = 0;

		while (true) {
			ArrayList cues = this.cues;

			if (index >= cues.size()) {
				return cues.size();
			}
			if (timeUs < ((Cue) cues.get(index)).startTimeUs) {
				return index;
			}

			index++;
		}
	}
}
