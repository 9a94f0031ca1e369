/*
 * Starts the library UI, taking all its behavior from LibraryActivity unchanged.
 */
package com.lorvoro.lib.library;

import android.os.Bundle;

import com.lorvoro.lib.library.stack.LibraryActivity;

public class MainActivity extends LibraryActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
