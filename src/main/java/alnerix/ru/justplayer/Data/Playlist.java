/*
 * Serializable record of a playlist's name, source URL, id and last-update value, all kept as
 * unchecked strings. The id has no setter, so it keeps its constructor value, while the name, URL
 * and last-update value can be replaced in place.
 */
package alnerix.ru.justplayer.Data;

import java.io.Serializable;

public class Playlist implements Serializable {

    private String playlistName, urlPlaylist, idPlaylist, lastUpdate;

    public Playlist(String playlistName, String urlPlaylist, String idPlaylist, String lastUpdate) {
        this.playlistName = playlistName;
        this.urlPlaylist = urlPlaylist;
        this.idPlaylist = idPlaylist;
        this.lastUpdate = lastUpdate;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getUrlPlaylist() {
        return urlPlaylist;
    }

    public String getIdPlaylist() {
        return idPlaylist;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setUrlPlaylist(String urlPlaylist) {
        this.urlPlaylist = urlPlaylist;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
