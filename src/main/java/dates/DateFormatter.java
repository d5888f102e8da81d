package dates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** ISO 8601 date-time text with milliseconds and offset, e.g. "2024-03-05T14:07:09.123+01:00". */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }
}
