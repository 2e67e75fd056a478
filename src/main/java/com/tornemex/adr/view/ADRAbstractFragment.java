/*
 * Makes fragments use the forced locale from the manager's setup parameters, when one is set. The
 * context passed to attach is wrapped by LocaleUtils, and after a configuration change the locale
 * is set again on the current context.
 */
package com.tornemex.adr.view;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import com.tornemex.adr.ADRManager;
import com.tornemex.adr.utils.LocaleUtils;

import java.util.Locale;

public class ADRAbstractFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(ADRManager.Singleton.get().getSetupParameter().getForcedLocale() != null ? LocaleUtils.setNewLocale(context, ADRManager.Singleton.get().getSetupParameter().getForcedLocale()) : context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Locale forcedLocale = ADRManager.Singleton.get().getSetupParameter().getForcedLocale();
        // The forced locale is applied after the superclass handles the new configuration, so it
        // is the last locale set on the context.
        super.onConfigurationChanged(newConfig);
        if(forcedLocale != null){
            LocaleUtils.setNewLocale(getContext(), ADRManager.Singleton.get().getSetupParameter().getForcedLocale());
        }
    }

}
