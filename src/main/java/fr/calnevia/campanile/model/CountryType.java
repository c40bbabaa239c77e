/*
 * Catalogues the countries the app offers, tying each to a numeric index, a short code, a
 * localized name resource, a flag drawable and a calling prefix. The static lookups scan values()
 * in declaration order and return the first constant whose stored field matches, or null when none
 * does. Where two constants share a value, the earlier one always wins. getCountryTypes reads two
 * string resources from the Context to decide which subset a caller gets, and in what order;
 * findIndex maps a constant back to its position in such an array. Lookups by name and
 * getCountryName need a Context because names are resource ids, not strings held by the enum.
 */
package fr.calnevia.campanile.model;

import android.content.Context;

import fr.calnevia.campanile.R;

public enum CountryType {

    /**
     * Arguments are index, code, name resource, flag drawable and prefix. Indices run from 0 to 47
     * in declaration order with no gaps, so findByValue finds a constant for every int in that
     * range.
     */
    FRANCE(0, "FR", R.string.Country_France, R.drawable.ic_country_fr, "+33"),
    UK(1, "GB", R.string.Country_UK, R.drawable.ic_country_uk, "+44"),
    GERMANY(2, "DE", R.string.Country_Germany, R.drawable.ic_country_de, "+49"),
    /**
     * SPAIN and SPAIN_2 share the name resource, flag and prefix and differ only in index and code
     * ("SP" versus "ES"). SPAIN is declared first, so findByLang on its name and
     * findByPrefix("+34") both return SPAIN. SPAIN_2 is reached only through findByValue(47) or
     * findByCode("ES").
     */
    SPAIN(3, "SP", R.string.Country_Spain, R.drawable.ic_country_es, "+34"),
    POLAND(4, "PL", R.string.Country_Poland, R.drawable.ic_country_pl, "+48"),
    LUXEMBOURG(5, "LU", R.string.Country_Luxembourg, R.drawable.ic_country_lu, "+352"),
    NETHERLANDS(6, "NL", R.string.Country_Netherlands, R.drawable.ic_country_nl, "+31"),
    BELGIUM(7, "BE", R.string.Country_Belgium, R.drawable.ic_country_be, "+32"),
    PORTUGAL(8, "PT", R.string.Country_Portugal, R.drawable.ic_country_pt, "+351"),
    CHINA(9, "CN", R.string.Country_China, R.drawable.ic_country_cn, "+86"),
    ITALIA(10, "IT", R.string.Country_Italy, R.drawable.ic_country_it, "+39"),
    UNITEDARABEMIRATES(11, "AE", R.string.Country_arab_emirates, R.drawable.ic_country_ae, "+971"),
    ARMENIA(12, "AM", R.string.Country_armenia, R.drawable.ic_country_am, "+374"),
    AUSTRIA(13, "AT", R.string.Country_austria, R.drawable.ic_country_at, "+43"),
    BURKINAFOSA(14, "BF", R.string.Country_burkina_faso, R.drawable.ic_country_bf, "+226"),
    BULGARIA(15, "BG", R.string.Country_bulgaria, R.drawable.ic_country_bg, "+359"),
    BAHRAIN(16, "BH", R.string.Country_bahrain, R.drawable.ic_country_bh, "+973"),
    BRAZIL(17, "BR", R.string.Country_brazil, R.drawable.ic_country_br, "+55"),
    SWITZERLAND(18, "CH", R.string.Country_switzerland, R.drawable.ic_country_ch, "+41"),
    CHILE(19, "CL", R.string.Country_chile, R.drawable.ic_country_cl, "+56"),
    CYPRUS(20, "CY", R.string.Country_cyprus, R.drawable.ic_country_cy, "+357"),
    CZECHREPUBLIC(21, "CZ", R.string.Country_cz, R.drawable.ic_country_cz, "+420"),
    ALGERIA(22, "DZ", R.string.Country_algeria, R.drawable.ic_country_dz, "+213"),
    EGYPT(23, "EG", R.string.Country_egypt, R.drawable.ic_country_eg, "+20"),
    GHANA(24, "GH", R.string.Country_ghana, R.drawable.ic_country_gh, "+233"),
    HUNGARY(25, "HU", R.string.Country_hungary, R.drawable.ic_country_hu, "+36"),
    INDONESIA(26, "ID", R.string.Country_indonesia, R.drawable.ic_country_id, "+62"),
    INDIA(27, "IN", R.string.Country_india, R.drawable.ic_country_in, "+91"),
    IRAK(28, "IQ", R.string.Country_irak, R.drawable.ic_country_iq, "+964"),
    JORDAN(29, "JO", R.string.Country_jordan, R.drawable.ic_country_jo, "+962"),
    KYRGY(30, "KG", R.string.Country_kg, R.drawable.ic_country_kg, "+996"),
    /**
     * KAZA and RUSSIA both carry "+7", and KAZA is declared earlier, so findByPrefix("+7") returns
     * KAZA.
     */
    KAZA(31, "KZ", R.string.Country_kz, R.drawable.ic_country_kz, "+7"),
    LEBANON(32, "LB", R.string.Country_lebanon, R.drawable.ic_country_lb, "+961"),
    MOROCCO(33, "MA", R.string.Country_morocco, R.drawable.ic_country_ma, "+212"),
    MALTA(34, "MT", R.string.Country_malta, R.drawable.ic_country_mt, "+356"),
    NIGERIA(35, "NG", R.string.Country_nigeria, R.drawable.ic_country_ng, "+234"),
    OMAN(36, "OM", R.string.Country_oman, R.drawable.ic_country_om, "+968"),
    ROMANIA(37, "RO", R.string.Country_romania, R.drawable.ic_country_ro, "+40"),
    SERBIA(38, "RS", R.string.Country_serbia, R.drawable.ic_country_rs, "+381"),
    RUSSIA(39, "RU", R.string.Country_russia, R.drawable.ic_country_ru, "+7"),
    SAUDIARABIA(40, "SA", R.string.Country_saudi_arabia, R.drawable.ic_country_sa, "+966"),
    THAILAND(41, "TH", R.string.Country_thailand, R.drawable.ic_country_th, "+66"),
    TUNISIA(42, "TN", R.string.Country_tunisia, R.drawable.ic_country_tn, "+216"),
    TANZANIA(43, "TZ", R.string.Country_tanzania, R.drawable.ic_country_tz, "+255"),
    USA(44, "US", R.string.Country_usa, R.drawable.ic_country_us, "+1"),
    ANDORRA(45, "AD", R.string.Country_andorra, R.drawable.ic_country_ad, "+376"),
    SUDSOUDAN(46, "SD", R.string.Country_sud_soudan, R.drawable.ic_country_sd, "+211"),
    SPAIN_2(47, "ES", R.string.Country_Spain, R.drawable.ic_country_es, "+34");

    /**
     * Matched exactly and case-sensitively by findByCode and findIndex.
     */
    private String mCode;
    /**
     * Stored with the leading plus sign, so findByPrefix("33") finds nothing while
     * findByPrefix("+33") gives FRANCE.
     */
    private String mPrefix;
    /**
     * String resource id of the display name, resolved through a Context by findByLang and by
     * callers of getCountryName.
     */
    private final int mLang;
    /**
     * Drawable resource id of the flag image.
     */
    private final int mFlag;
    /**
     * Id used by findByValue. It is stored rather than taken from ordinal(), though the two
     * coincide for the current list, so reordering the constants would not change lookups by
     * index.
     */
    private int mIndex;

    private CountryType(int index, String code, int name, int flag, String prefix) {
        mIndex = index;
        mCode = code;
        mLang = name;
        mFlag = flag;
        mPrefix = prefix;
    }

    /**
     * Linear scan; an index outside 0 to 47, for example -1 or 48, returns null.
     */
    public static CountryType findByValue(int index) {
        CountryType res = null;
        for (CountryType type : CountryType.values()) {
            if (index == type.mIndex) {
                res = type;
                break;
            }
        }
        return res;
    }

    /**
     * Matches by code rather than by identity and returns the first matching position. It falls
     * back to 0 when the element is absent, so a result of 0 alone does not tell whether the
     * element is first or missing. An empty array returns 0; a null elementToSearch throws
     * NullPointerException as soon as the array has an element.
     */
    public static int findIndex(CountryType[] array, CountryType elementToSearch) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].getCode().equals(elementToSearch.getCode())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Exact, case-sensitive match: "fr" finds nothing and "FR" gives FRANCE. A null code returns
     * null because equals(null) is false.
     */
    public static CountryType findByCode(String code) {
        CountryType res = null;
        for (CountryType type : CountryType.values()) {
            if (type.mCode.equals(code)) {
                res = type;
                break;
            }
        }
        return res;
    }

    public static CountryType findByPrefix(String prefix) {
        CountryType res = null;
        for (CountryType type : CountryType.values()) {
            if (type.mPrefix.equals(prefix)) {
                res = type;
                break;
            }
        }
        return res;
    }

    /**
     * The index argument is a string resource id, such as the value of getLang(), not the enum's
     * mIndex. Passing mIndex here would resolve an unrelated resource or fail.
     */
    public static String getCountryName(Context context, int index) {
        return context.getString(index);
    }

    /**
     * Compares against names resolved in the Context's current locale, so the same string can
     * match in one language and not in another. The match is exact, including case and accents.
     */
    public static CountryType findByLang(String landName, Context context) {
        CountryType res = null;
        for (CountryType type : CountryType.values()) {
            if (context.getString(type.mLang).equals(landName)) {
                res = type;
                break;
            }
        }
        return res;
    }

    public String getCode() {
        return mCode;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public int getLang() {
        return mLang;
    }

    public int getFlag() {
        return mFlag;
    }

    /**
     * Each call builds a new array, so changing one returned array does not affect later calls.
     * The language resource selects the ordering, and the app name selects between a 47-country
     * list and a 13-country list.
     */
    public static CountryType[] getCountryTypes(Context context) {
        String appName = context.getString(R.string.app_name);
        String languageCode = context.getString(R.string.language_code);
        // The comparison ignores case, so "FR" also counts as French; every other code takes the
        // else branch.
        if (languageCode.equalsIgnoreCase("fr")) {
            // Only these two exact app names get the extended list, which holds every constant
            // except SPAIN_2; any other name falls through to the short list.
            if (appName.equals("HotelForYou") || appName.equals("TalleVik")) {
                return new CountryType[]{
                        CountryType.ALGERIA,
                        CountryType.GERMANY,
                        CountryType.ANDORRA,
                        CountryType.SAUDIARABIA,
                        CountryType.ARMENIA,
                        CountryType.AUSTRIA,
                        CountryType.BAHRAIN,
                        CountryType.BELGIUM,
                        CountryType.BRAZIL,
                        CountryType.BULGARIA,
                        CountryType.BURKINAFOSA,
                        CountryType.CHILE,
                        CountryType.CHINA,
                        CountryType.CYPRUS,
                        CountryType.EGYPT,
                        CountryType.UNITEDARABEMIRATES,
                        CountryType.SPAIN,
                        CountryType.USA,
                        CountryType.FRANCE,
                        CountryType.GHANA,
                        CountryType.HUNGARY,
                        CountryType.INDIA,
                        CountryType.INDONESIA,
                        CountryType.IRAK,
                        CountryType.ITALIA,
                        CountryType.JORDAN,
                        CountryType.KAZA,
                        CountryType.KYRGY,
                        CountryType.LEBANON,
                        CountryType.LUXEMBOURG,
                        CountryType.MALTA,
                        CountryType.MOROCCO,
                        CountryType.NIGERIA,
                        CountryType.OMAN,
                        CountryType.NETHERLANDS,
                        CountryType.POLAND,
                        CountryType.PORTUGAL,
                        CountryType.CZECHREPUBLIC,
                        CountryType.ROMANIA,
                        CountryType.UK,
                        CountryType.RUSSIA,
                        CountryType.SERBIA,
                        CountryType.SUDSOUDAN,
                        CountryType.SWITZERLAND,
                        CountryType.TANZANIA,
                        CountryType.THAILAND,
                        CountryType.TUNISIA
                };
            }
            // The same 13 countries as the non-French short list, in a different order, so
            // positions returned by findIndex differ between the two languages.
            return new CountryType[]{
                    CountryType.GERMANY,
                    CountryType.ANDORRA,
                    CountryType.BELGIUM,
                    CountryType.CHINA,
                    CountryType.SPAIN,
                    CountryType.FRANCE,
                    CountryType.ITALIA,
                    CountryType.LUXEMBOURG,
                    CountryType.NETHERLANDS,
                    CountryType.POLAND,
                    CountryType.PORTUGAL,
                    CountryType.UK,
                    CountryType.SUDSOUDAN

            };
        } else {
            // Same 47 constants as the French extended list in another order. SPAIN_2 again
            // appears in neither list, so findIndex never finds it here and returns 0.
            if (appName.equals("HotelForYou") || appName.equals("TalleVik")) {
                return new CountryType[]{
                        CountryType.ALGERIA,
                        CountryType.ANDORRA,
                        CountryType.ARMENIA,
                        CountryType.AUSTRIA,
                        CountryType.BAHRAIN,
                        CountryType.BELGIUM,
                        CountryType.BRAZIL,
                        CountryType.BULGARIA,
                        CountryType.BURKINAFOSA,
                        CountryType.CHILE,
                        CountryType.CHINA,
                        CountryType.CYPRUS,
                        CountryType.CZECHREPUBLIC,
                        CountryType.EGYPT,
                        CountryType.FRANCE,
                        CountryType.GERMANY,
                        CountryType.GHANA,
                        CountryType.HUNGARY,
                        CountryType.INDIA,
                        CountryType.INDONESIA,
                        CountryType.IRAK,
                        CountryType.ITALIA,
                        CountryType.JORDAN,
                        CountryType.KAZA,
                        CountryType.KYRGY,
                        CountryType.LEBANON,
                        CountryType.LUXEMBOURG,
                        CountryType.MALTA,
                        CountryType.MOROCCO,
                        CountryType.NETHERLANDS,
                        CountryType.NIGERIA,
                        CountryType.OMAN,
                        CountryType.POLAND,
                        CountryType.PORTUGAL,
                        CountryType.ROMANIA,
                        CountryType.RUSSIA,
                        CountryType.SAUDIARABIA,
                        CountryType.SERBIA,
                        CountryType.SUDSOUDAN,
                        CountryType.SPAIN,
                        CountryType.SWITZERLAND,
                        CountryType.TANZANIA,
                        CountryType.THAILAND,
                        CountryType.TUNISIA,
                        CountryType.UK,
                        CountryType.UNITEDARABEMIRATES,
                        CountryType.USA
                };
            }
            // Short list for non-French languages; it holds the same 13 countries as the French
            // short list.
            return new CountryType[]{
                    CountryType.ANDORRA,
                    CountryType.BELGIUM,
                    CountryType.CHINA,
                    CountryType.FRANCE,
                    CountryType.GERMANY,
                    CountryType.ITALIA,
                    CountryType.LUXEMBOURG,
                    CountryType.NETHERLANDS,
                    CountryType.POLAND,
                    CountryType.PORTUGAL,
                    CountryType.SUDSOUDAN,
                    CountryType.SPAIN,
                    CountryType.UK
            };
        }
    }
}
