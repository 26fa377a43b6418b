/*
 * Serializable holder of one channel's name, stream URL, group and icon as plain strings, so a
 * channel can travel through Java serialization as a whole. No value is checked, so any field may
 * be null. The icon has no setter and keeps its constructor value, while the other three can be
 * changed in place.
 */
package alnerix.ru.justplayer.Data;

import java.io.Serializable;

public class Channel implements Serializable {

    private String channelName, channelUrl, channelGroup, channelIcon;

    public Channel(String channelName, String channelUrl, String channelGroup, String channelIcon) {
        this.channelName = channelName;
        this.channelUrl = channelUrl;
        this.channelGroup = channelGroup;
        this.channelIcon = channelIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getChannelGroup() {
        return channelGroup;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelGroup(String channelGroup) {
        this.channelGroup = channelGroup;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }
}
