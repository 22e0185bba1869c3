/*
 * Contract for storing timed cues and querying the cues and cue-change times around a given time.
 */
package app.cues;

import app.subtitles.Cue;

import app.tracks.TrackListFactory;

public interface CueStore {
	TrackListFactory getCues(long timeUs);

	long getPreviousCueChangeTimeUs(long timeUs);

	long getNextCueChangeTimeUs(long timeUs);

	void clear();

	boolean add(Cue cue, long timeUs);

	void clearCuesBefore(long timeUs);
}
