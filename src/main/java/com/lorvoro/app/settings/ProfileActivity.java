package com.lorvoro.app.settings;

/**
 * Profile entry activity that uses ProfileV5Activity's redirect and launch reporting unchanged.
 */
public class ProfileActivity extends ProfileV5Activity {}
