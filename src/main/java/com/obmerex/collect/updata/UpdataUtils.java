/*
 * Builds the app-update prompt from an AppUpdataModel and starts the download when the user
 * accepts. updata picks a forced or an optional prompt by appIsMust. Both prompts come back
 * unshown, so the caller must show them. The positive button hands off to startDownload, and the
 * negative button runs the caller's listener l.
 */
package com.obmerex.collect.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obmerex.collect.R;
import com.obmerex.collect.download.FileDownloadUtils;
import com.obmerex.collect.updata.dialog.UpdataDownloadDilaog;
import com.obmerex.collect.updata.model.AppUpdataModel;

public class UpdataUtils
{

	public static Dialog updata(Activity activity, AppUpdataModel appModel, DialogInterface.OnClickListener l)
	{
		if (appModel.appIsMust)
		{
			return mustUpdata(activity, appModel, l);
		}
		else
			return needUpdata(activity, appModel, l);
	}

	/**
	 * Optional prompt: only outside touches are blocked, so the back key can still dismiss it
	 * without either button running.
	 */
	private static Dialog needUpdata(final Activity mContext, final AppUpdataModel appModel, DialogInterface.OnClickListener l)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.updata_title, appModel.appVersion));
		builder.setMessage(appModel.appMessage);
		builder.setPositiveButton(mContext.getString(R.string.updata_advise), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startDownload(mContext, appModel);
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.updata_latter), l);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Forced prompt: neither the back key nor an outside touch closes it, so one of the two
	 * buttons must be pressed.
	 */
	private static Dialog mustUpdata(final Activity mContext, final AppUpdataModel appModel, DialogInterface.OnClickListener l)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.updata_title, appModel.appVersion));
		builder.setMessage(appModel.appMessage);
		builder.setPositiveButton(mContext.getString(R.string.updata_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startDownload(mContext, appModel);
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.updata_cancel), l);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The download dialog is built here but never shown directly; it shows itself on the first
	 * progress, success or failure callback the downloader sends it.
	 */
	private static void startDownload(Activity activity, AppUpdataModel model){
		FileDownloadUtils downloadUtils = FileDownloadUtils.getInstance(activity);
		UpdataDownloadDilaog updataDownloadDilaog = new UpdataDownloadDilaog(activity, downloadUtils);
		// With the forced flag set, cancelling from the download dialog also finishes the
		// activity.
		updataDownloadDilaog.setMust(model.appIsMust);
		downloadUtils.setData(activity,model.appDownloadUrl,model.appName,model.appStorePath);
		// Data and view are both set before start, so callbacks from the running download already
		// have a dialog to reach.
		downloadUtils.setDownloadView(updataDownloadDilaog);
		downloadUtils.start();
	}
}
