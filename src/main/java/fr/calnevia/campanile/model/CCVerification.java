package fr.calnevia.campanile.model;

/**
 * Checks a card number against the length and prefix rules for its type code, then checks the Luhn
 * digit. Only the listed type codes get any check.
 */
public final class CCVerification {
    public static boolean isCardNumberValid(final String num, final String type) {

        if (num == null || type == null) return true;
        int i, k, mod;
        boolean ok = false;
        long sum = 0;
        int sLen;
        // Spaces are removed first, so grouped input such as "4111 1111 1111 1111" is measured as
        // 16 digits.
        String strNum = num.replace(" ", "");
        sLen = strNum.length();
        // Type codes are compared without case here, so "vi" and "VI" take the same branch.
        if (type.equalsIgnoreCase("VI") || type.equalsIgnoreCase("VS")) {
            // Les cartes Visa ont des numéros de longueur 13 ou 16
            if (!(sLen == 13 || sLen == 16))
                return false;
            // Le premier chiffre doit être un 4
            if (!strNum.startsWith("4"))
                return false;
        } else if (type.equalsIgnoreCase("MC") || type.equalsIgnoreCase("MA")) {
            // Les cartes MasterCard ont des numéros de longueur 11 à 16
            if (sLen < 11 || sLen > 16)
                return false;
            // Les premiers chiffres doivent être 51, 52, 53, 54 ou 55
            if (!(strNum.startsWith("51") || strNum.startsWith("52") || strNum.startsWith("53") || strNum.startsWith("54") || strNum.startsWith("55")))
                return false;
        } else if (type.equalsIgnoreCase("EC")) {
            // Les cartes EuroCard MasterCard ont des numéros de longueur 11 à 16
            if (sLen < 11 || sLen > 16)
                return false;
            // Seul le préfixe est vérifié, sans clé Luhn
            return strNum.startsWith("51") || strNum.startsWith("52") || strNum.startsWith("54");
        } else if (type.equalsIgnoreCase("DC")) {
            // Les cartes Diner Club Carte Blanche ont des numéros de longueur 14 ou
            // 16
            if (!(sLen == 14 || sLen == 16))
                return false;
            // Length 14 or 16 with one of these prefixes lets the number go on to the Luhn check.
            if (!(strNum.startsWith("300") || strNum.startsWith("301")
                    || strNum.startsWith("302") || strNum.startsWith("303")
                    || strNum.startsWith("304") || strNum.startsWith("305")
                    || strNum.startsWith("36") || strNum.startsWith("38") || strNum
                    .startsWith("55")))
                return false;
        } else if (type.equalsIgnoreCase("CB")) {
            // Les cartes Diner Club Carte Blanche ont des numéros de longueur 10 ou
            // 14
            if (!(sLen == 10 || sLen == 14))
                return false;

            // This is the same prefix list as "DC" except that 94 takes the place of 55. The
            // allowed lengths are 10 or 14.
            if (!(strNum.startsWith("300") || strNum.startsWith("301")
                    || strNum.startsWith("302") || strNum.startsWith("303")
                    || strNum.startsWith("304") || strNum.startsWith("305")
                    || strNum.startsWith("36") || strNum.startsWith("38") || strNum
                    .startsWith("94")))
                return false;
        } else if (type.equalsIgnoreCase("AX")) {
            // Les cartes American Express ont des numéros de longueur 15
            if (sLen != 15)
                return false;
            // Les premiers chiffres doivent être 34 ou 37
            if (!(strNum.startsWith("34") || strNum.startsWith("37")))
                return false;
        } else if (type.equalsIgnoreCase("DS")) {
            // Les cartes Discover ont des numéros de longueur 16
            if (sLen != 16)
                return false;
            // Les premiers chiffres doivent être 6011 ou 650
            if (!(strNum.startsWith("6011") || strNum.startsWith("650")))
                return false;
        } else if (type.equalsIgnoreCase("JC") || type.equals("JCB") || type.equals("JB")) {
            // Les cartes JCB ont des numéros de longueur 15 ou 16.
            if (!(sLen == 15 || sLen == 16))
                return false;
            // Les premiers chiffres doivent etre 3, 1800 ou 2131
            if (!(strNum.startsWith("3") || strNum.startsWith("1800") || strNum.startsWith("2131"))) {
                return false;
            }
        } else if (type.equalsIgnoreCase("ER")) {
            // Les cartes enRoute ont des numéros de longueur 15
            if (sLen != 15)
                return false;
            // Les premiers chiffres doivent etre 2014 ou 2149
            if (!(strNum.startsWith("2014") || strNum.startsWith("2149"))) {
                return false;
            }
        } else if (type.equalsIgnoreCase("MS")) {
            // Les cartes Maestro ont des numéros de longueur 16, 18 ou 19
            if (sLen != 16 && sLen != 18 && sLen != 19) return false;

            // Matching any one prefix is enough.
            if (   !(strNum.startsWith("4903")
                    || strNum.startsWith("4905")
                    || strNum.startsWith("4911")
                    || strNum.startsWith("4936")
                    || strNum.startsWith("564182")
                    || strNum.startsWith("633110")
                    || strNum.startsWith("6333")
                    || strNum.startsWith("6759")
                    || strNum.startsWith("5020")
                    || strNum.startsWith("5038")
                    || strNum.startsWith("6304")
                    || strNum.startsWith("6759")
                    || strNum.startsWith("6761"))) {
                return false;
            }
        } else {
            // Type de carte inconnu : accepté sans vérification
            return true;
        }
        // vérification de la clé Luhn
        for (i = 1, k = sLen - 1; k >= 0; k--) {
            try {
                // Each character is read as a single digit.
                mod = Integer.parseInt(strNum.substring(k, k + 1));
            } catch (Exception e) {
                return false;
            }
            mod = mod * i;
            // A doubled digit above 9 adds its digit sum. For example, 7*2 = 14 adds 1 and then 4.
            if (mod > 9) {
                sum += 1;
                mod = mod - 10;
            }
            sum += mod;
            if (i == 1) {
                i = 2;
            } else {
                i = 1;
            }
        }
        // This leaves sum mod 10. For "4111111111111111" the sum is 30, which leaves 0, so the
        // number passes.
        while (sum >= 10) {
            sum -= 10;
        }
        if (sum == 0)
            ok = true;
        return ok;
    }
}
