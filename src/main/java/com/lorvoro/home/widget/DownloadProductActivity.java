/*
 * Starts a download for a product passed in the launch intent. It closes at once when cellular
 * downloads are restricted or when the intent, the ean extra or the product extra is missing.
 * Audiobooks start directly; other products go through a confirmation step.
 */
package com.lorvoro.home.widget;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.NookSystemUtils;

/**
 * Simple activity just used to initiate an ean/title download.
 */
public class DownloadProductActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Checked before any extra is read, so a restricted device never starts a download.
		if (NookSystemUtils.isCellularDownloadRestricted(this))
		{
			finish();
			return;
		}
		Intent launchIntent = getIntent();
		if (launchIntent != null)
		{
			String ean = launchIntent.getStringExtra("widget.download.ean");
			ProductModel product = (ProductModel) launchIntent.getParcelableExtra("widget.download.product");
			if (ean != null && product != null)
			{
				Log.d("DownloadProductActivity", "Got download product ean:" + ean + ", product:" + product);
				// The audiobook path does not pass the ean.
				if (product.isAudiobook())
				{
					ProductUtils.startDownloadWithActivity(this, product, this);
				}
				else
				{
					ProductUtils.startDownloadWithConfirmActivity(this, ean, product, this);
				}
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}
}
