/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;

/**
 * A dialog that shows a sign-in plugin (a screen set). It shows the plugin's name and screen, tells
 * the plugin listener once it is loaded, and the dismiss listener when it closes.
 */
public class GSPluginFragment extends DialogFragment {
    private String plugin;
    private GSObject params;
    private GSPluginListener pluginListener;
    private GSDialogListener dismissListener;

    public static GSPluginFragment newInstance(String plugin, GSObject params) {
        GSPluginFragment fragment = new GSPluginFragment();
        fragment.plugin = plugin;
        fragment.params = params;
        return fragment;
    }

    /** As newInstance(plugin, params); cancelable says whether a tap outside or back closes it. */
    public static GSPluginFragment newInstance(String plugin, GSObject params, boolean cancelable) {
        GSPluginFragment fragment = newInstance(plugin, params);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setPluginListener(GSPluginListener listener) {
        this.pluginListener = listener;
    }

    public void setOnDismissListener(GSDialogListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(plugin + " " + (params != null ? params.getString("screenSet", "") + " " + params.getString("startScreen", "") : ""));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pluginListener != null) {
            GSObject event = new GSObject();
            event.put("eventName", "load");
            pluginListener.onLoad(this, event);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(true, null);
        }
    }
}
