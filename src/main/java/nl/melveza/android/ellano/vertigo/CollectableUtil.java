package nl.melveza.android.ellano.vertigo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.R;

import app.core.CrashlyticsLogger;

import app.support.ImageSize;

public class CollectableUtil {

    /**
     * Returns null when the collectable has no key. For programs, the broadcast id is added only
     * when selectedBroadcast is set.
     */
    public static String buildShareUrl(VMCollectableDetail collectable) {

        String url = null;

        if (collectable.key != null) {

            StringBuilder builder = new StringBuilder();

            // With key id 42 this gives "collectable_id=42"; a program whose broadcast id is 7
            // then gets "&broadcast_id=7" appended.
            builder.append(String.format("http://www.tv-guide.example/share/?collectable_id=%s", collectable.key.identifier));

            if (collectable.isProgram() && collectable.selectedBroadcast != null) {
                builder.append(String.format("&broadcast_id=%s", collectable.selectedBroadcast.key.identifier));
            }

            url = builder.toString();
        }

        return url;
    }

    /**
     * Lines are joined with nothing between them. Returns null when the asset cannot be opened or read.
     */
    private static String readAssetText(Context context, String filename) {

        StringBuilder message = new StringBuilder();
        String nextLine = null;

        // Open the file containing the email message
        InputStream instr = null;
        try {
            instr = context.getAssets().open(filename);
        }
        catch (IOException e) {
            CrashlyticsLogger.logError("CollectableUtil", "readEmailMessageFromDisk: IOException while opening file " + filename, e);
        }

        if (instr != null) {

            try {

                // Read the contents of the file into memory
                final BufferedReader reader = new BufferedReader(new InputStreamReader(instr, "UTF-8"));
                // readLine strips line terminators, so "a\nb" becomes "ab".
                while ((nextLine = reader.readLine()) != null) {
                    message.append(nextLine);
                }

                reader.close();
                instr.close();

                // Make a string from the email message
                return message.toString();
            }
            catch (UnsupportedEncodingException e) {
                CrashlyticsLogger.logError("CollectableUtil",
                        "readEmailMessageFromDisk: UnsupportedEncodingException while reading file " + filename, e);
            }
            catch (IOException e) {
                CrashlyticsLogger.logError("CollectableUtil", "readEmailMessageFromDisk: IOException while reading file " + filename, e);
            }
        }

        return null;
    }

    /**
     * The collectable key must be non-null, since it is read here and again for analytics. Returns
     * false without launching anything when the collectable is none of the four handled types.
     */
    public static boolean shareCollectable(final Context context, final VMCollectableDetail collectable, String comscoreCampaignCode) {


        final String collectable_id = collectable.key.identifier;
        final String content_title = collectable.getDisplaySubtitle();
        final String image_path = ImageSize.bestFit(600, 600).resolveUrl(collectable.getImageUri());

        final String broadcast_title;
        final String broadcast_time;

        if (collectable.selectedBroadcast != null) {
            broadcast_title = collectable.selectedBroadcast.getTitle();
        }
        else {
            // If there is no broadcast selected, we display the content title as the broadcast title.
            broadcast_title = collectable.getDisplaySubtitle();
        }

        // Without a selected broadcast there is no start time, so [BROADCAST_TIME] is left unset.
        if (collectable.selectedBroadcast != null) {
            broadcast_time = Util.formatClock(collectable.selectedBroadcast.getStart());
        }
        else {
            broadcast_time = null;
        }

        String url = buildShareUrl(collectable);
        final String channel_title;
        String templatePath;

        // For programma's we display the channel name of the selected broadcast, if defined.
        if (collectable.selectedBroadcast != null) {
            channel_title = ContentManager.getInstance().getAssetCollection().getChannelName(collectable.selectedBroadcast.channelId);
        }
        // For other collectables (or a program without selected broadcast) we display the
        // channel name of the first related channel.
        else if (collectable.relatedIds != null && collectable.relatedIds.length > 0) {
            channel_title = ContentManager.getInstance().getAssetCollection().getChannelName(collectable.relatedIds[0]);
        }
        else {
            channel_title = null;
        }

        // Content, item and series titles all map to the same text. A null value is skipped during
        // substitution, so its placeholder stays in the HTML as written.
        HashMap<String,String> values = new HashMap<String, String>() {{
            put("[IMAGE_PATH]", image_path);
            put("[COLLECTABLE_ID]", collectable_id);
            put("[BROADCAST_TITLE]", broadcast_title);
            put("[CHANNEL_TITLE]", channel_title);
            put("[BROADCAST_TIME]", broadcast_time);
            put("[CONTENT_TITLE]", content_title);
            put("[ITEM_TITLE]", content_title);
            put("[SERIES_TITLE]", content_title);
        }};

        // A subjectResource of 0 means no type matched, and the check below relies on that.
        int messageResource = 0;
        String message = null;
        int subjectResource = 0;
        String html = null;

        // For editorial items.
        if (collectable.isEditorialItem()) {
            subjectResource = R.string.share_item_subject_editorial;
            messageResource = R.string.share_item_message_editorial;
            templatePath = "email_share_template_editorial.html";
            html = readAssetText(context, templatePath);
            message = String.format(context.getResources().getString(messageResource), content_title);
        }
        // For persons.
        else if (collectable.isPersonItem()) {
            subjectResource = R.string.share_item_subject_person;
            messageResource = R.string.share_item_message_person;
            templatePath = "email_share_template_person.html";
            html = readAssetText(context, templatePath);
            message = String.format(context.getResources().getString(messageResource), content_title);
        }
        // For series.
        else if (collectable.isSeriesItem()) {
            subjectResource = R.string.share_item_subject_series;
            messageResource = R.string.share_item_message_series;
            templatePath = "email_share_template_series.html";
            html = readAssetText(context, templatePath);
            message = String.format(context.getResources().getString(messageResource), content_title);
        }
        // For content items
        else if (collectable.isContentItem()) {

            subjectResource = R.string.share_item_subject_content_item;

            // For programs
            if (collectable.isProgram()) {
                templatePath = "email_share_template_content_linear.html";
                html = readAssetText(context, templatePath);
                messageResource = R.string.share_item_message_content_item_linear;
                // channel_title or broadcast_time can be null here, and String.format renders a
                // null as the text "null".
                message = String.format(context.getResources().getString(messageResource), content_title, channel_title, broadcast_time);
            }
            // For non-programs
            else {
                templatePath = "email_share_template_content_online.html";
                html = readAssetText(context, templatePath);
                messageResource = R.string.share_item_message_content_item_online;
                message = String.format(context.getResources().getString(messageResource), content_title);
            }
        }

        if (subjectResource == 0) {
            return false;
        }

        // html is null when the template asset could not be read. The HTML extra is then null as
        // well.
        if (html != null) {
            for (String key : values.keySet()) {

                if (values.get(key) != null) {
                    // String.replace swaps every occurrence of the placeholder, not only the first
                    // one.
                    html = html.replace(key, values.get(key));
                }
            }
        }

        // We create a subject line
        final String subject = String.format(context.getResources().getString(subjectResource), content_title);


        // Create a new intent. We create it with ACTION_SEND
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // We have to add the url to the message.
        message = String.format("%s %s", message, url);

        // Set the MIME type
        intent.setType("text/plain");

        // Add data to the intent, the receving app will decide
        // what to do with it.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.putExtra(android.content.Intent.EXTRA_TITLE, subject);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // Add html data on API level 16 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, html);

        }

        // Finally, launch the activity with a fitting title.
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_item_chooser_title, content_title)));

        // The analytics event is chosen by the key prefix, not by isPersonItem, so key.value must
        // be non-null.
        if (collectable.key.qualifiedId.startsWith("nl.v-m.person")) {
            VMAnalytics.getInstance().trackPersonSocial(context, null, null);
        }
        else {
            VMAnalytics.getInstance().trackSharedVia(context, null, null);
        }


        return true;

    }

}
