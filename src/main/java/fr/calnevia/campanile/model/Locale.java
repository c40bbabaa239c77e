/*
 * Turns the app's language resource into a java.util.Locale for date formatting, and builds
 * occupancy, stay-length and price strings for display. Prices arrive as text holding an amount
 * followed by a currency code. Every price method looks for the codes in the order EUR, GBP, USD,
 * PLN, CNY, LTL, so the first code found wins. The formatting methods take the text before that
 * code as the amount. The decimal separator is read as a comma unless the language code is exactly
 * "en" or "zh", where it is a dot. All members are static and keep no state.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.ALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Locale {

    /**
     * Compares language_code ignoring case: "fr" maps to FRANCE, "zh" to CHINESE, and any other
     * value falls back to ENGLISH.
     */
    public static java.util.Locale getUserLocale(Context context) {
        java.util.Locale locale = java.util.Locale.ENGLISH;
        String language = context.getString(R.string.language_code);
        if (language.equalsIgnoreCase("fr")) {
            locale = java.util.Locale.FRANCE;
        }else if(language.equalsIgnoreCase("zh")){
            locale = java.util.Locale.CHINESE;
        }
        return locale;
    }

    /**
     * Returns the raw resource value, without the mapping getUserLocale applies.
     */
    public static String getUserLocaleShort(Context context) {
        return context.getString(R.string.language_code);
    }

    public static String formatLongDate(Date date, Context context) {
        // The pattern comes from the LongDateFormat resource, so each translation can order the
        // fields its own way, while day and month names follow getUserLocale.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.LongDateFormat), getUserLocale(context));
        return format.format(date);
    }

    public static String formatBookingArrivalDate(Date date, Context context) {
        // Gives the short day name, a two-digit day, the full month name and a four-digit year,
        // all in the user's locale.
        SimpleDateFormat format = new SimpleDateFormat("E dd MMMM yyyy", getUserLocale(context));
        return format.format(date);
    }

    /**
     * Uses the same pattern as formatBookingArrivalDate, so both ends of a stay read alike.
     */
    public static String formatBookingDepartureDate(Date date, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("E dd MMMM yyyy", getUserLocale(context));
        return format.format(date);
    }

    /**
     * Fills the StaySummary template with occupancy, date and duration in that order, so the
     * template's placeholders must follow that order. String.format renders the SpannableString
     * through %s, so the result keeps only its text, without colours or sizes.
     */
    public static String formatSummary(Date date, int nights, int adults, int children, Context context) {
        String dateStr = formatLongDate(date, context);
        SpannableString roomDetails = formatOccupancy(adults, children, context);
        String duration = formatDuration(nights, context);

        return String.format(context.getString(R.string.StaySummary), roomDetails, dateStr, duration);
    }

    /**
     * Builds "adults, children, age note" and then styles it with markNumbers. When children is
     * zero the plural resource is skipped and a literal "0" is written before child_zero, so the
     * zero count still shows a digit for markNumbers to colour. The child_year_limit text is
     * appended in every case.
     */
    public static SpannableString formatOccupancy(int adults, int children, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getQuantityString(R.plurals.numberOfAdults, adults, adults)).append(", ");
        if (children == 0) {
            builder.append("0" + " " + context.getResources().getString(R.string.child_zero));
        } else {
            builder.append(context.getResources().getQuantityString(R.plurals.numberOfChildren, children, children));
        }
        builder.append(" ").append(context.getString(R.string.child_year_limit));

        return markNumbers(context, new SpannableString(builder.toString()));
    }

    /**
     * Plain-text variant: the children part and the age note appear only when children is above
     * zero, so 2 adults with 0 children yields just the adults plural.
     */
    public static String formatOccupancyNoColor(int adults, int children, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getQuantityString(R.plurals.numberOfAdults, adults, adults));
        if (children > 0) {
            builder.append(", ");
            builder.append(context.getResources().getQuantityString(R.plurals.numberOfChildren, children, children));
            builder.append(" ").append(context.getString(R.string.child_year_limit));
        }

        return builder.toString();
    }

    /**
     * Changes the given SpannableString in place and returns the same object. The first pass
     * colours at most the first two digit runs with text_color_theme. Because "\d*" also matches
     * empty strings, zero-length matches are skipped and not counted. The second pass shrinks
     * every parenthesised stretch, brackets included, to 70% size. The match is lazy, so "(a) b
     * (c)" gets two spans, not one.
     */
    public static SpannableString markNumbers(Context context, SpannableString spannableString) {
        Pattern pattern = Pattern.compile("\\d*");
        Matcher matcher = pattern.matcher(spannableString);
        int i = 0;
        while (matcher.find()) {
            // i counts the coloured runs, so any later digits, such as those in the age note, stay
            // unstyled.
            if (matcher.group().length() > 0 && i < 2) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_theme)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i++;
            }
        }

        pattern = Pattern.compile("\\((.*?)\\)");
        matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            if (matcher.group().length() > 0) {
                spannableString.setSpan(new RelativeSizeSpan(0.7f), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Returns the symbol for the first code found, or an empty string when none is found. price
     * must not be null, since contains is called on it directly.
     */
    public static String getCurrencySymbol(String price) {
        if (price.contains("EUR")) {
            return "\u20AC";
        } else if (price.contains("GBP")) {
            return "\u00A3";
        } else if (price.contains("USD")) {
            return "$";
        } else if (price.contains("PLN")) {
            return "zł";
        } else if (price.contains("CNY")) {
            return "¥";
        } else if (price.contains("LTL")) {
            return "Lt";
        }
        return "";
    }

    /**
     * Splits the amount at the decimal separator and puts the symbol in the separator's place.
     * With language "fr", "45,5EUR" gives "45,5", then "45" and "5", padded to "50", so the result
     * is the from2 text followed by "45€50". A whole amount such as "45EUR" becomes "45€00". Text
     * with no known code comes back unchanged, and null or empty input yields price_unavailable.
     */
    public static String formatPriceForWatch(Context context, String price) {

        if (price != null && price.length() > 0) {

            String symbol = "";
            String separator = "";
            boolean found = false;
            if (price.contains("EUR")) {
                symbol = "\u20AC";
                separator = "EUR";
                found = true;
            } else if (price.contains("GBP")) {
                symbol = "\u00A3";
                separator = "GBP";
                found = true;
            } else if (price.contains("USD")) {
                symbol = "$";
                separator = "USD";
                found = true;
            } else if (price.contains("PLN")) {
                symbol = "zł";
                separator = "PLN";
                found = true;
            } else if (price.contains("CNY")) {
                symbol = "¥";
                separator = "CNY";
                found = true;
            } else if (price.contains("LTL")) {
                symbol = "Lt";
                separator = "LTL";
                found = true;
            }

            if (found) {
                String formattedPrice;

                String integer = price.substring(0, price.indexOf(separator));
                String[] parts;
                // Splits on a comma for any language other than exactly "en" or "zh". This test is
                // case-sensitive, unlike the one in getUserLocale.
                if (!context.getString(R.string.language_code).equals("en") &&
                        !context.getString(R.string.language_code).equals("zh")) {
                    parts = integer.split("\\,");
                }else{
                    parts = integer.split("\\.");
                }
                if (parts.length > 1) {
                    // Pads a single decimal digit, so ",5" shows as 50 and not 5.
                    if (parts[1].length() == 1)
                        parts[1] = parts[1].concat("0");
                    formattedPrice = parts[0] + symbol + parts[1];
                } else {
                    formattedPrice = parts[0] + symbol + "00";
                }

                return context.getString(R.string.from2) + formattedPrice;
            } else {
                return price;
            }
        } else {
            return context.getString(R.string.price_unavailable);
        }
    }

    /**
     * Lays out the amount as formatPriceForWatch does, without the prefix, then raises the symbol
     * and the two characters after it and shrinks them to 60%. In English, "45.5USD" gives
     * "45$50". The symbol is at index 2 and superscript is 1 + 2 = 3, so indices 2 to 5 cover
     * "$50" while "45" keeps full size. The two-letter symbol "zł" widens the span by one.
     */
    public static SpannableStringBuilder formatPrice(Context context, String price) {

        if (price != null && price.length() > 0) {

            String symbol = "";
            String separator = "";
            boolean found = false;
            if (price.contains("EUR")) {
                symbol = "\u20AC";
                separator = "EUR";
                found = true;
            } else if (price.contains("GBP")) {
                symbol = "\u00A3";
                separator = "GBP";
                found = true;
            } else if (price.contains("USD")) {
                symbol = "$";
                separator = "USD";
                found = true;
            } else if (price.contains("PLN")) {
                symbol = "zł";
                separator = "PLN";
                found = true;
            } else if (price.contains("CNY")) {
                symbol = "¥";
                separator = "CNY";
                found = true;
            } else if (price.contains("LTL")) {
                symbol = "Lt";
                separator = "LTL";
                found = true;
            }

            if (found) {
                String formattedPrice;
                int superscript = 2 + symbol.length();
                String integer = price.substring(0, price.indexOf(separator));
                String[] parts;
                if (!context.getString(R.string.language_code).equals("en") &&
                        !context.getString(R.string.language_code).equals("zh")) {
                    parts = integer.split("\\,");
                }else{
                    parts = integer.split("\\.");
                }
                if (parts.length > 1) {
                    if (parts[1].length() == 1)
                        parts[1] = parts[1].concat("0");
                    formattedPrice = parts[0] + symbol + parts[1];
                } else {
                    formattedPrice = parts[0] + symbol + "00";
                }

                int startIndex = formattedPrice.indexOf(symbol);
                int endIndex = startIndex + superscript;

                SpannableStringBuilder builder = new SpannableStringBuilder(formattedPrice);
                SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                builder.setSpan(superscriptSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
                builder.setSpan(relativeSizeSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return builder;
            } else {
                return new SpannableStringBuilder(price);
            }
        } else {
            return new SpannableStringBuilder(context.getString(R.string.price_unavailable));
        }
    }

    /**
     * Keeps the amount text before the code exactly as written, then adds the symbol and the
     * marker "(1)". Only the marker is styled: "45,50EUR" becomes "45,50€(1)", with "(1)" raised
     * and drawn at 30% size. The spans start after the symbol, so the symbol keeps full size. Null
     * or empty input and unknown codes are handled as in formatPrice.
     */
    public static SpannableStringBuilder formatPriceWithConditions(Context context, String price) {

        if (price != null && price.length() > 0) {

            String symbol = "";
            String separator = "";
            boolean found = false;
            if (price.contains("EUR")) {
                symbol = "\u20AC";
                separator = "EUR";
                found = true;
            } else if (price.contains("GBP")) {
                symbol = "\u00A3";
                separator = "GBP";
                found = true;
            } else if (price.contains("USD")) {
                symbol = "$";
                separator = "USD";
                found = true;
            } else if (price.contains("PLN")) {
                symbol = "zł";
                separator = "PLN";
                found = true;
            } else if (price.contains("CNY")) {
                symbol = "¥";
                separator = "CNY";
                found = true;
            } else if (price.contains("LTL")) {
                symbol = "Lt";
                separator = "LTL";
                found = true;
            }

            if (found) {
                String formattedPrice = price.substring(0, price.indexOf(separator)) + symbol + "(1)";
                int startIndex = formattedPrice.indexOf(symbol);
                int endIndex = formattedPrice.length();

                SpannableStringBuilder builder = new SpannableStringBuilder(formattedPrice);
                SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                builder.setSpan(superscriptSpan, startIndex + symbol.length(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.3f);
                builder.setSpan(relativeSizeSpan, startIndex + symbol.length(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return builder;
            } else {
                return new SpannableStringBuilder(price);
            }
        } else {
            return new SpannableStringBuilder(context.getString(R.string.price_unavailable));
        }
    }

    /**
     * Collects each non-empty digit run in order, so "2 adults, 1 child" gives ["2", "1"].
     * Zero-length matches from "\d*" are dropped, and every match and the final count go to the
     * debug log.
     */
    public static LinkedList<String> findNumbersInString(String str) {
        LinkedList<String> numbers = new LinkedList<>();
        Pattern pattern = Pattern.compile("\\d*");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            if (matcher.group().length() > 0) {
                numbers.add(matcher.group());
                ALog.d("TMP FOUND NUM: " + matcher.group());
                ALog.d("TMP FOUND start: " + matcher.start());
                ALog.d("TMP FOUND end: " + matcher.end());
            }
        }

        ALog.d("TMP LIST SIZE: " + numbers.size());

        return numbers;
    }

    /**
     * nights both picks the plural form and fills the format argument.
     */
    public static String formatDuration(int nights, Context context) {
        return context.getResources().getQuantityString(R.plurals.numberOfNights, nights, nights);
    }

    /**
     * Parses the amount as a float with a dot as decimal point. With language "fr", "45,5EUR"
     * becomes "45.50" and returns 45.5. It returns 0 for null or empty text, for text without a
     * known code, and for text that Float.parseFloat rejects, after printing that stack trace. So
     * 0 stands both for a real zero and for these cases.
     */
    public static float getValue(Context context, String price) {
        if (price != null && price.length() > 0) {

            String symbol = "";
            String separator = "";
            boolean found = false;
            if (price.contains("EUR")) {
                symbol = "\u20AC";
                separator = "EUR";
                found = true;
            } else if (price.contains("GBP")) {
                symbol = "\u00A3";
                separator = "GBP";
                found = true;
            } else if (price.contains("USD")) {
                symbol = "$";
                separator = "USD";
                found = true;
            } else if (price.contains("PLN")) {
                symbol = "zł";
                separator = "PLN";
                found = true;
            } else if (price.contains("CNY")) {
                symbol = "¥";
                separator = "CNY";
                found = true;
            } else if (price.contains("LTL")) {
                symbol = "Lt";
                separator = "LTL";
                found = true;
            }

            if (found) {
                String formattedPrice = "";

                int superscript = 2 + symbol.length();
                String integer = price.substring(0, price.indexOf(separator));
                String[] parts;
                if (!context.getString(R.string.language_code).equals("en") &&
                        !context.getString(R.string.language_code).equals("zh")) {
                    parts = integer.split("\\,");
                }else{
                    parts = integer.split("\\.");
                }
                if (parts.length > 1) {
                    if (parts[1].length() == 1)
                        parts[1] = parts[1].concat("0");
                    formattedPrice = parts[0] + "." + parts[1];
                } else {
                    formattedPrice = parts[0];
                }
                try {
                    return Float.parseFloat(formattedPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first code found, in the same order as the other methods, or "EUR" when the text
     * is null, empty or holds none of them.
     */
    public static String getCurrency(Context context, String price){
        if (price != null && price.length() > 0) {

            if (price.contains("EUR")) {
                return "EUR";
            } else if (price.contains("GBP")) {
                return "GBP";
            } else if (price.contains("USD")) {
                return "USD";
            } else if (price.contains("PLN")) {
                return "PLN";
            } else if (price.contains("CNY")) {
                return "CNY";
            } else if (price.contains("LTL")) {
                return "LTL";
            }
        }
        return "EUR";
    }
}
