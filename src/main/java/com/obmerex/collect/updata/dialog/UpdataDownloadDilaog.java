/*
 * Download dialog for app updates. On success it launches the system package installer for the
 * downloaded file and finishes the activity. Cancelling a forced update also finishes the
 * activity.
 */
package com.obmerex.collect.updata.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.obmerex.collect.R;
import com.obmerex.collect.download.FileDownloadUtils;
import com.obmerex.collect.download.view.DefaultDownloadDialog;

import java.io.File;

public class UpdataDownloadDilaog extends DefaultDownloadDialog
{
	/**
	 * Shadows the parent's field of the same name; after onCreate both refer to the same button.
	 */
	Button downloadCancel;
	boolean isMust;

	public UpdataDownloadDilaog(@NonNull Context context, @NonNull FileDownloadUtils downloadUtils)
	{
		super(context, downloadUtils);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		downloadCancel = findViewById(R.id.download_cancel);
		// Replaces the listener set in super.onCreate, since a view holds one click listener, so
		// only this handler runs on cancel.
		downloadCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (UpdataDownloadDilaog.this.isShowing())
				{
					if (downloadUtils != null)
					{
						downloadUtils.cancel();
						dismiss();
						if (isMust && context instanceof Activity)
						{
							// 强制更新时取消则关闭页面
							((Activity) context).finish();
						}
					}
				}
			}
		});
	}

	/**
	 * 成功后执行安装
	 * @param file
	 */
	@Override
	public void downSuccess(File file)
	{
		// super dismisses the dialog first; if the file is null or missing nothing else happens
		// and the activity stays open.
		super.downSuccess(file);
		if (file != null && file.exists())
		{
			//执行安装
			if (context != null)
			{
				Uri data = Uri.fromFile(file);
				Intent install = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets startActivity work even when context is not an Activity.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(data, "application/vnd.android.package-archive");
				context.startActivity(install);
				// The activity is finished once the installer starts, whether or not the update is
				// forced.
				if (context instanceof Activity)
				{
					((Activity) context).finish();
				}
			}

		}
	}

	/**
	 * Returns this so calls can be chained; the flag must be set before the cancel button is
	 * pressed to take effect.
	 */
	public UpdataDownloadDilaog setMust(boolean must)
	{
		isMust = must;
		return this;
	}
}
