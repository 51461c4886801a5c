/*
 * Holds one VIDEO row as a plain object. VideoDao fills it through the full constructor or the
 * setters and reads it back through the getters, with fields in the table's column order.
 */
package com.ab.video.player.music.database.entities;

public class Video {

    /**
     * Null until the row is inserted; VideoDao then writes the new row id here, and MediaHelper
     * treats a null id as having no row.
     */
    public Long id;
    public String name;
    /**
     * File path; a unique index on its column allows only one row per path.
     */
    public String data;
    public long duration;
    public long size;
    public int type;
    public String artist;
    public String albumId;
    public String displayName;
    public String thumbnail;


    /**
     * The argument order matches the column order that VideoDao.readEntity reads in.
     */
    public Video(Long id, String name, String data, long duration, long size, int type, String artist,
            String albumId, String displayName, String thumbnail) {
        this.id = id;
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.size = size;
        this.type = type;
        this.artist = artist;
        this.albumId = albumId;
        this.displayName = displayName;
        this.thumbnail = thumbnail;
    }

    /**
     * Leaves duration, size and type at 0 and the other fields null.
     */
    public Video() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
