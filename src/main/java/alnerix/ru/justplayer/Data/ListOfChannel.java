/*
 * Wraps a channel list in one Serializable object, keeping the given list reference, so later
 * changes to that list show through.
 */
package alnerix.ru.justplayer.Data;

import java.io.Serializable;
import java.util.List;

public class ListOfChannel implements Serializable{
    private List<Channel>channelList;

    public ListOfChannel(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }
}
