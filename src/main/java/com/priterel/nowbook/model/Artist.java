/*
 * Immutable artist record whose four final fields are fixed at construction.
 */
package com.priterel.nowbook.model;

/**
 * Model class representing an artist.
 *
 */
public class Artist {
    public final long id;
    public final String name;
    public final int songCount;
    public final int albumCount;

    /**
     * Marks an empty artist: id and both counts are -1 and the name is empty.
     */
    public Artist() {
        this.id = -1;
        this.name = "";
        this.songCount = -1;
        this.albumCount = -1;
    }

    /**
     * Note the argument order: albumCount comes before songCount, which is the reverse of the
     * field order.
     */
    public Artist(long id, String artistName, int albumCount, int songCount) {
        this.id = id;
        name = artistName;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
