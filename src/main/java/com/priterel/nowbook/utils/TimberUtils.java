/*
 * Two enums that map numeric ids back to constants: IdType for the kind of item, and PlaylistType
 * for built-in playlists that have negative ids and title string resources.
 */
package com.priterel.nowbook.utils;

import com.priterel.nowbook.R;

public class TimberUtils {

    public static enum IdType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3);

        public final int mId;

        private IdType(int id) {
            mId = id;
        }

        /**
         * Searches values() in a linear pass and throws IllegalArgumentException for an unknown
         * id.
         */
        public static IdType getTypeById(int id) {
            for (IdType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }

    public enum PlaylistType {
        LastAdded(-1, R.string.playlist_last_added),
        RecentlyPlayed(-2, R.string.playlist_recently_played),
        TopTracks(-3, R.string.playlist_top_tracks);

        public long mId;
        public int mTitleId;

        PlaylistType(long id, int titleId) {
            mId = id;
            mTitleId = titleId;
        }

        /**
         * Unlike IdType, an unknown id returns null, so callers must check for null. Only -1, -2
         * and -3 match.
         */
        public static PlaylistType getTypeById(long id) {
            for (PlaylistType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            return null;
        }
    }
}
