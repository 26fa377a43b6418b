package alnerix.ru.justplayer.Static;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeClass {

    /**
     * format is a SimpleDateFormat pattern, applied in the default locale and time zone. An
     * invalid pattern throws IllegalArgumentException.
     */
    public static String getCurrentDate(String format){

        long yourmilliseconds = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Timestamp timestamp = new Timestamp(yourmilliseconds);
        Date date = new Date(timestamp.getTime());

        return sdf.format(date);
    }

}
