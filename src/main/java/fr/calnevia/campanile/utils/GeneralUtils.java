/*
 * Static helpers: an MD5 hex digest of a string, reading a text asset into one string, and
 * checking whether a rate condition contains the localized flexible-rate label.
 */
package fr.calnevia.campanile.utils;

import android.content.Context;

import fr.calnevia.campanile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GeneralUtils {

    /**
     * Public, static and non-final, so any code can change these values for all callers.
     */
    public static int arrivalTime = 14;
    public static int departureTime = 12;

    /**
     * Retourne le hash MD5 d'une chaine
     * @param pass
     * @return
     */
    public static String getMD5Sum(String pass)
    {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            // The string is encoded with the platform default charset; a null pass throws
            // NullPointerException here.
            mdEnc.update(pass.getBytes());
            byte[] digest = mdEnc.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aDigest : digest) {
                // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, so the
                // 16-byte digest gives 32 characters; for example, byte -1 becomes 0xff, then
                // "ff".
                sb.append(String.format("%02x", aDigest & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get null instead of a
        // digest.
        return null;
    }


    /**
     * Lit un fichier depuis le dossier assets
     * @param context
     * @param jsonFileName
     * @return
     */
    public static String getFileFromAsset( Context context, String jsonFileName)
    {
        StringBuilder jsonString = new StringBuilder();
        InputStream is = null;
        BufferedReader br = null;
        InputStreamReader isr = null;

        try {
            is = context.getAssets().open(jsonFileName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null)
            {
                // readLine strips line terminators and none are added back, so a multi-line file
                // comes back as one line joined without separators.
                jsonString.append(line);
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            // Any failure, such as a missing asset, returns null; the finally block still runs and
            // closes whatever was opened.
            return null;
        }
        finally
        {
            try {
                if(isr != null)
                {
                    isr.close();
                }
                if(is != null)
                {
                    is.close();
                }
                if(br != null)
                {
                    br.close();
                }
            } catch (Exception e1) { e1.getMessage();}
        }
        return jsonString.toString();
    }

    /**
     * Returns true only when the condition text contains the localized flexible_rate string as a
     * case-sensitive substring; null gives false.
     */
    public static boolean freeCancellationCondition(String ratePlanRateCondition, Context context) {
        if(ratePlanRateCondition == null) {
            return false;
        } else if(ratePlanRateCondition.contains(context.getResources().getString(R.string.flexible_rate))){
            return true;
        }else
        {
            return false;
        }
    }
}
