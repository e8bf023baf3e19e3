/*
 * Starts the system apps that the contact screen hands its values to: the dialler, a mail app, a
 * browser and a map. Each call throws ActivityNotFoundException when no app takes the intent.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentLauncher {

    static void callPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    static void sendEmail(Context context, String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * @param coordinates latitude and longitude, as "4.8594,31.5713"
     */
    static void openMapForCoordinates(Context context, String coordinates, String label) {
        openMap(context, "geo:" + coordinates + "?q=" + coordinates, label);
    }

    static void openMapForAddress(Context context, String address, String label) {
        openMap(context, "geo:0,0?q=" + Uri.encode(address), label);
    }

    private static void openMap(Context context, String geoUri, String label) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri + "(" + Uri.encode(label) + ")")));
    }
}
