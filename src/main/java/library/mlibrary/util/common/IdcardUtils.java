package library.mlibrary.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland China resident identity card numbers (GB 11643): 18 characters (17 digits and a
 * check character, digit or X) or the old 15 digits, a known province code and a real birth date
 * not in the future.
 */
public class IdcardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    public static boolean validateCard(String card) {
        if (card == null) {
            return false;
        }
        card = card.trim().toUpperCase(Locale.US);
        if (card.length() == 18) {
            return card.substring(0, 17).matches("\\d{17}")
                    && validProvince(card)
                    && validBirth(card.substring(6, 14))
                    && checkCode(card.substring(0, 17)) == card.charAt(17);
        }
        if (card.length() == 15) {
            return card.matches("\\d{15}") && validProvince(card) && validBirth("19" + card.substring(6, 12));
        }
        return false;
    }

    private static boolean validProvince(String card) {
        return PROVINCES.contains("," + card.substring(0, 2) + ",");
    }

    /**
     * yyyyMMdd naming a real day between 1900 and today.
     */
    private static boolean validBirth(String birth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            return Integer.parseInt(birth.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static char checkCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11);
    }
}
