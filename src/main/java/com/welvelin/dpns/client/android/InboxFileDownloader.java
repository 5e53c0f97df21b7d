/*
 * Downloads an inbox item's ZIP file with HTTP GET and unpacks it into a folder named after the
 * item's request id inside the app's files directory. Redirects are followed and caches bypassed;
 * a status other than 200 or any I/O failure surfaces as a DPNSCommunicationException, and once
 * opened the connection is disconnected in every outcome.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

class InboxFileDownloader extends DpnsBackgroundTask<Void>
{
    private DPNSInboxItem inboxItem;

    @Override
    protected String getName()
    {
        return "Inbox message file downloader";
    }

    private HttpURLConnection openConnection(URL url) throws IOException
    {
        HttpURLConnection connection;

        try
        {
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (IOException e)
        {
            throw e;
        }

        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);

        return connection;
    }

    /**
     * getResponseCode sends the request if it has not been sent yet, so this is where the network
     * round trip happens.
     */
    private void validateResponseCode(HttpURLConnection connection) throws IOException, DPNSCommunicationException
    {
        int responseCode = connection.getResponseCode();

        if (responseCode != HttpURLConnection.HTTP_OK)
        {
            String message = String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
            throw new DPNSCommunicationException(message);
        }
    }

    @Override
    public Void call() throws DPNSException
    {
        Context context = getContext();

        URL zipFileUrl = inboxItem.getZipUrl();
        // A null URL fails the task before any connection is made.
        if (zipFileUrl == null)
        {
            throw new DPNSCommunicationException("URL not available for ZIP file.");
        }

        HttpURLConnection connection = null;

        try
        {
            connection = openConnection(zipFileUrl);
        }
        catch (IOException e)
        {
            throw new DPNSCommunicationException("Failed to initialize HTTP connection for DPNS API call", e);
        }

        try
        {
            validateResponseCode(connection);

            // Request id 42 unpacks under files/42; InboxManager uses the same request-id name
            // when it deletes the file of an expired item.
            String folderName = String.valueOf(inboxItem.getRequestId());

            StreamUtils.unzipToDirectory(connection, context.getFilesDir() + File.separator + folderName);
        }
        catch (IOException e)
        {
            throw new DPNSCommunicationException("Error while performing DPNS API call.", e);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return null;
    }

    InboxFileDownloader(Context context, DPNSPreferencesBase storage, DPNSInboxItem inboxItem)
    {
        super(context, storage);
        this.inboxItem = inboxItem;
    }
}
