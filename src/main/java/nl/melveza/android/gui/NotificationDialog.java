/*
 * Shows a non-cancelable dialog with a placement's notification image and a close button. The
 * constructor builds the layout through setUp, which wires both click listeners and starts the
 * image load when the notification is valid. Either click records the placement as handled through
 * the content manager. It then closes the dialog after a 250 ms delay, posted on a handler created
 * on first use. The image click also opens the notification's link with a view intent. show only
 * displays the dialog for an Activity context that is not finishing.
 */
package nl.melveza.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;

import app.config.AppConfig;
import app.content.PlacementElement;
import app.support.ImageSize;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ContentManager;

/**
 * Dialog showing a notification image; tapping the image opens its link.
 */
public class NotificationDialog extends VMBaseNotificationDialog
{
    private final boolean debugEnabled = AppConfig.IS_BETA;
    
    private final String TAG = "VMNotificationDialog";
    
    protected PlacementElement notification = null;
    private Handler handler = null;
    private Context context = null;
    
    private SimpleDraweeView imageView = null;
    private boolean imageLoaded = false;
    
    /**
     * Set once the link has been opened, so image taps queued within the delay open it only once.
     */
    private boolean dismissed = false;
    
    /**
     * Returns a dialog for the notification, or null when there is nothing to show.
     */
    public static NotificationDialog create(Context context, PlacementElement notification)
    {
        // Callers must check for null, because a notification without content gives no dialog.
        if (notification != null && notification.hasNotification())
        {
            return new NotificationDialog(context, notification);
        }
        
        return null;
    }
    
    
    public NotificationDialog(Context context, PlacementElement notification)
    {
        super(context);
        
        this.notification = notification;
        this.context = context;
        
        this.setUp(context);
    }
    
    /**
     * Loads the notification image when the notification is valid.
     * @return whether the image is being loaded
     */
    private boolean updateImage()
    {
        // A missing, empty or out-of-period notification leaves the image view empty and reports
        // false.
        if (notification == null || !notification.hasNotification() || !notification.isPeriodValid())
        {
            boolean success = false;
            
            return success;
        }
        
        String nurl = ImageSize.getNotification().resolveUrl(this.notification.getNotificationValue().imageUri);
        int imageHash = notification.getNotificationValue().imageHash;
        
        if (debugEnabled)
        {
            new StringBuilder().append("[checkContents] Updating image from ").append(nurl).append(", hash=").append(imageHash);
        }
        
        // Loads the resolved URL through the cache named for notifications.
        imageView.setImageURI(nurl, EllaNoApp.getInstance().getCacheManager("notif"));
        
        return true;
    }
    
    private void ensureHandler()
    {
        // The handler is created on the thread of the first click, which is the UI thread, so
        // posted callbacks run there.
        if (handler == null)
        {
            handler = new Handler();
        }
    }
    
    /** Marks the notification as handled and closes the dialog. */
    protected View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (notification != null)
            {
                ContentManager.getInstance().updateNotificationPlacement(notification, false);
            }
            ensureHandler();
            Runnable closeCallback = new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            };
            handler.postDelayed(closeCallback, 250);
        }
    };
    
    /** Marks the notification as handled, opens its link and closes the dialog. */
    protected View.OnClickListener openListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (notification != null)
            {
                ContentManager.getInstance().updateNotificationPlacement(notification, false);
            }
            ensureHandler();
            Runnable closeCallback = new Runnable()
            {
                @Override
                public void run()
                {
                    // Without a link, the image tap marks the notification handled but leaves the
                    // dialog open.
                    if (notification.getNotificationValue().link != null && !dismissed)
                    {
                        dismissed = true;
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        String url = notification.getNotificationValue().link;
                        intent.setData(Uri.parse(url));
                        Activity activity = (Activity) context;
                        // The tracking call and the intent are skipped when there is no activity,
                        // but the dialog is still dismissed.
                        if (activity != null) {
                            VMAnalytics.getInstance().trackNotificationOpen(getContext(), url);
                            activity.startActivity(intent);
                        }
                        dismiss();
                    }
                }
            };
            handler.postDelayed(closeCallback, 250);
        }
    };
    
    protected void setUp(Context context)
    {
        setCancelable(false);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.view_notification);
        
        View closeView = findViewById(R.id.notification_dialog_button);
        closeView.setOnClickListener(closeListener);
        
        this.imageView = (SimpleDraweeView) findViewById(R.id.notification_dialog_image_view);
        
        if (this.imageView != null)
        {
            this.imageView.setOnClickListener(openListener);
        }
        
        // Loading starts at construction, before show is called.
        this.imageLoaded = updateImage();
    }
    
    @Override
    public void onBackPressed()
    {
        // Because the dialog is not cancelable, the default back handling does not close it, so
        // dismiss is called explicitly. The notification is not marked handled on this path.
        super.onBackPressed();
        this.dismiss();
    }
    
    @Override
    public void show()
    {
        // Only show while the owning activity is still alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() == false) {
                super.show();
            }
        }
    }
}
