/*
 * Holds one video's YouTube ID, title, link and thumbnail link, plus a random UUID made at
 * construction. Every field is set once in the constructor and only read afterwards.
 */
package com.jalravex.tuner.domain;

import java.io.Serializable;
import java.util.UUID;

public class Video implements Serializable{
	
    private UUID mID;
    private String thumbUrl;
    private String title;
    private String url;
    private String youtubeID;
    
    /**
     * The first argument is the YouTube ID and goes to youtubeID; getID returns the separate UUID
     * instead.
     */
    public Video(String id, String title, String url, String thumbUrl){
        // Each construction draws a new UUID, so two objects built from the same video still get
        // different IDs.
        mID = UUID.randomUUID();
        this.youtubeID = id;
        this.title = title;
        this.url = url;
        this.thumbUrl = thumbUrl;
    }
    
    public UUID getID(){
        return mID;
    }
    
	public String getYoutubeID() {
		return youtubeID;
	}

	public String getTitle(){
        return title;
    }
    
    public String getUrl() {
		return url;
	}
    
    public String getThumbUrl(){
        return thumbUrl;
    }
}
