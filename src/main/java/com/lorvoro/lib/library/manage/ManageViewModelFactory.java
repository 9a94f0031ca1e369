/*
 * Builds a ManageContentViewModel from the stored fragment arguments whatever class is requested,
 * so the unchecked cast relies on callers asking for that type.
 */
package com.lorvoro.lib.library.manage;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ManageViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private Bundle args;

    public ManageViewModelFactory(Bundle args) {
        this.args = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        ManageContentViewModel model = new ManageContentViewModel(args);
        return (T) model;
    }
}
