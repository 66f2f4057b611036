package com.galtanix.commons.util;

import java.text.DecimalFormat;

public class NumberFormats {
    /**
     * Formats with a DecimalFormat pattern in the default locale, so "#,##0" gives 12,345.
     */
    public static String format(String pattern, long number) {
        return new DecimalFormat(pattern).format(number);
    }
}
