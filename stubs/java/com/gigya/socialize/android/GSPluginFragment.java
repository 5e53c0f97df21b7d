/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;

/**
 * A dialog that shows a sign-in plugin (a screen set) as a sign-in or sign-up form, tells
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

    /**
     * The screen set's sign-in form: e-mail, password, a log-in button that signs in through GSAPI, a close button;
     * at the registration screen the form asks for first and last name too, and the button (Aanmelden) signs a new
     * account up through GSAPI instead.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setContentDescription(plugin + " " + (params != null ? params.getString("screenSet", "") + " " + params.getString("startScreen", "") : ""));
        EditText email = new EditText(inflater.getContext());
        email.setHint("E-mailadres");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = new EditText(inflater.getContext());
        password.setHint("Wachtwoord");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        boolean register = params != null && "gigya-register-screen".equals(params.getString("startScreen", ""));
        EditText firstName = new EditText(inflater.getContext());
        firstName.setHint("Voornaam");
        EditText lastName = new EditText(inflater.getContext());
        lastName.setHint("Achternaam");
        Button login = new Button(inflater.getContext());
        login.setText(register ? "Aanmelden" : "Inloggen");
        login.setOnClickListener(v -> {
            GSResponse response = register ? GSAPI.y().register(email.getText().toString(), password.getText().toString(),
                    firstName.getText().toString(), lastName.getText().toString())
                    : GSAPI.y().login(email.getText().toString(), password.getText().toString());
            password.setError(response.getErrorCode() == 0 ? null : response.getErrorMessage());
        });
        Button close = new Button(inflater.getContext());
        close.setText("Sluiten");
        close.setOnClickListener(v -> dismiss());
        for (View field : register ? new View[] {firstName, lastName, email, password, login, close} : new View[] {email, password, login, close}) {
            view.addView(field, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return view;
    }

    /** useFullScreen "true" lets the dialog fill the screen. */
    @Override
    public void onStart() {
        super.onStart();
        if (params != null && "true".equals(params.getString("useFullScreen", "")) && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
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
