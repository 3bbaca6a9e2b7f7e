/*
 * Maps a JSON reply with token, time and id fields onto Java fields that the Google HTTP client's
 * parser fills through @Key. Any other keys stay in the GenericJson map.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public class AuthResponse extends GenericJson {
    @Key
    List<Object> id;
    @Key
    private String token;
    @Key
    private long time;

    public String getToken() {
        return this.token;
    }

    public long getTime() {
        return this.time;
    }

    public List<Object> getId() {
        return this.id;
    }
}
