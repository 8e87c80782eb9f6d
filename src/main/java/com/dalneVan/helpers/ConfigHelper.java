package com.dalneVan.helpers;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

/**
 * The app's config from the Parse server. It starts from the config cached by the last fetch and
 * fetches the current one when it is made.
 */
public class ConfigHelper
{
    private static final String KEY_ADMOB_GLOBAL_ENABLED = "isAdmobGlobalEnabled";
    private ParseConfig config;

    public ConfigHelper()
    {
        config = ParseConfig.getCurrentConfig();
        ParseConfig.getInBackground(new ConfigCallback()
        {
            @Override
            public void done(ParseConfig fetchedConfig, ParseException e)
            {
                if (e == null)
                {
                    config = fetchedConfig;
                }
            }
        });
    }

    public boolean isAdmobGlobalEnabled()
    {
        return config.getBoolean(KEY_ADMOB_GLOBAL_ENABLED, false);
    }
}
