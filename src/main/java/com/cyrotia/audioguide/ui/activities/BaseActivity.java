package com.cyrotia.audioguide.ui.activities;

/**
 * Base of full-screen pages without the action bar menus: they open other screens by name.
 */
public class BaseActivity extends LinkHandlerActivity {
}
