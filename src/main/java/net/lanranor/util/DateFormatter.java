package net.lanranor.util;

/**
 * Tidies formatted times: a full hour loses its minutes ("14:00" gives "14h", "14:30" gives
 * "14h30").
 */
public class DateFormatter {

    public static String correctTime(String time) {
        return time.replaceAll("(\\d{1,2}):00\\b", "$1h").replaceAll("(\\d{1,2}):(\\d{2})\\b", "$1h$2");
    }
}
