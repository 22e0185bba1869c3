/*
 * Keeps cues ordered by start time but reports every cue that overlaps a given time. Each query
 * scans from the front and stops at the first cue starting after the time, which the start order
 * makes correct. getCues then reorders the matching cues with CUE_ORDER before returning their
 * content.
 */
package app.cues;

import app.channel.DefaultZoom;

import app.checks.Assertions;

import app.subtitles.Cue;

import app.tracks.CueOrdering;
import app.tracks.EndTimeKey;
import app.tracks.KeyComparator;
import app.tracks.StartTimeKey;
import app.tracks.TrackList;
import app.tracks.TrackListBuilder;
import app.tracks.TrackListFactory;

import java.util.ArrayList;

public final class SortedCueStore implements CueStore {
	/**
	 * Ordering that getCues applies to the overlapping cues, built once from two KeyComparators.
	 */
	public static final CueOrdering CUE_ORDER;

	public final ArrayList cues = new ArrayList();

	static {
		StartTimeKey startKey = StartTimeKey.INSTANCE;
		DefaultZoom startExtractor = new DefaultZoom(15);
		startKey.getClass();
		KeyComparator startComparator = new KeyComparator(startExtractor, startKey);

		EndTimeKey endKey = EndTimeKey.INSTANCE;
		DefaultZoom endExtractor = new DefaultZoom(16);
		endKey.getClass();
		KeyComparator endComparator = new KeyComparator(endExtractor, endKey);

		CUE_ORDER = new CueOrdering(startComparator, endComparator);
	}

	@Override
	public final TrackListFactory getCues(long timeUs) {
		ArrayList cues = this.cues;

		if (!cues.isEmpty()) {
			if (timeUs < ((Cue) cues.get(0)).startTimeUs) {
				return TrackListFactory.of();
			}
		} else {
			return TrackListFactory.of();
		}

		ArrayList list = new ArrayList();
		// Collects cues with start <= timeUs < end; cues that have already ended are skipped but
		// do not stop the scan.
		for (int i = 0; i < cues.size(); i++) {
			Cue cue = (Cue) cues.get(i);

			if (timeUs >= cue.startTimeUs) {
				if (timeUs < cue.endTimeUs) {
					list.add(cue);
				}
			}

			if (timeUs < cue.startTimeUs) break;
		}

		CueOrdering cueOrder = CUE_ORDER;
		TrackList sorted = TrackListFactory.sortedCopyOf(cueOrder, list);

		TrackListBuilder builder = TrackListFactory.builder();
		for (int i = 0; i < sorted.size(); i++) {
			Cue cue = (Cue) sorted.get(i);
			builder.add(cue.content);
		}

		return builder.build();
	}

	@Override
	public final long getNextCueChangeTimeUs(long timeUs) {
		// -9223372036854775807L marks an unset time.
		long result = -9223372036854775807L;

		// Takes the smallest end among cues running at timeUs and the start of the first later
		// cue; with cues [0,8), [2,6) and [10,12), time 3 gives 6 and time 7 gives 8.
		for (int i = 0; i < cues.size(); i++) {
			long start = ((Cue) cues.get(i)).startTimeUs;
			long end = ((Cue) cues.get(i)).endTimeUs;

			if (timeUs >= start) {
				if (timeUs < end) {
					if (result == -9223372036854775807L) {
						result = end;
					} else {
						result = Math.min(result, end);
					}
				}
			} else {
				if (result == -9223372036854775807L) {
					result = start;
				} else {
					result = Math.min(result, start);
				}
				break;
			}
		}

		if (result == -9223372036854775807L) {
			return Long.MIN_VALUE;
		} else {
			return result;
		}
	}

	@Override
	public final long getPreviousCueChangeTimeUs(long timeUs) {
		ArrayList cues = this.cues;

		if (!cues.isEmpty()) {
			if (timeUs >= ((Cue) cues.get(0)).startTimeUs) {
				long result = ((Cue) cues.get(0)).startTimeUs;

				// Tracks the latest start or end at or before timeUs; with the same cues [0,8),
				// [2,6) and [10,12), time 7 gives 6.
				for (int i = 0; i < cues.size(); i++) {
					long start = ((Cue) cues.get(i)).startTimeUs;
					long end = ((Cue) cues.get(i)).endTimeUs;

					if (end <= timeUs) {
						result = Math.max(result, end);
					} else {
						if (start > timeUs) {
							return result;
						}

						result = Math.max(result, start);
					}
				}
				return result;
			}
		}
		return -9223372036854775807L;
	}

	@Override
	public final void clear() {
		cues.clear();
	}

	@Override
	public final boolean add(Cue cue, long currentTimeUs) {
		long start = cue.startTimeUs;
		Assertions.checkArgument(start != -9223372036854775807L);
		Assertions.checkArgument(cue.durationUs != -9223372036854775807L);

		// Active means currentTimeUs lies in [start, end); no other cue affects this, since
		// getCues returns all overlapping cues together.
		boolean isActive = start <= currentTimeUs && currentTimeUs < cue.endTimeUs;

		ArrayList cues = this.cues;
		int size = cues.size() - 1;
		// Inserts after the last cue with an equal or earlier start, so cues with equal starts
		// keep arrival order.
		while (true) {
			if (size < 0) {
				cues.add(0, cue);
				break;
			}
			if (start >= ((Cue) cues.get(size)).startTimeUs) {
				int index = size + 1;
				cues.add(index, cue);
				break;
			}
			size--;
		}
		return isActive;
	}

	@Override
	public final void clearCuesBefore(long timeUs) {
		// Removes cues that both start and end strictly before timeUs, stepping i back after each
		// removal, and stops at the first cue starting later; with [0,5), [3,9), [7,10) and time
		// 6, only [0,5) goes.
		int i = 0;
		while (true) {
			ArrayList cues = this.cues;
			if (i >= cues.size()) break;

			long start = ((Cue) cues.get(i)).startTimeUs;
			if (timeUs > start) {
				if (timeUs > ((Cue) cues.get(i)).endTimeUs) {
					cues.remove(i);
					i--;
				}
			} else if (timeUs < start) {
				return;
			}
			i++;
		}
	}
}
