/*
 * Declares the track-table operations that ReadTrackDaoImpl implements and ReadTrackManager uses:
 * writes, deletes, and lookups by book id or recency.
 */
package com.lanrera.zxbook.reader.stats;

import java.util.List;

public interface ReadTrackDao {
    void insertTrack(ReadTrack readTrack);

    void deleteTracks(List<ReadTrack> tracks);

    void updateTrack(ReadTrack readTrack);

    List<ReadTrack> getTracksByBookId(long bookId);

    List<ReadTrack> getAllTracks();

    List<ReadTrack> getRecentTracks();

    void deleteTracksByBookIds(List<Long> ids);
}
