/*
 * Returns the current time formatted with the given SimpleDateFormat pattern, using the default
 * locale and time zone.
 */
package alnerix.ru.justplayer.Static;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeClass {

    public static String getCurrentDate(String format){

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();

        return sdf.format(date);
    }

}
