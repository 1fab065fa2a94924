/*
 * Builds the Connect Code share sheet and wires its share, copy and email actions. open composes a
 * subject and a message from the content object. Share hands them to the system chooser, copy puts
 * them on the clipboard, and email opens an invite dialog whose submitted addresses are sent
 * through the IAM service on a background executor. The email option is hidden for anonymous
 * users.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.shareActionsBottomSheet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorlevik.daltonplayer.atomSDK.ActionExecutor;
import com.lorlevik.daltonplayer.atomSDK.ChalkIAMService;
import com.lorlevik.daltonplayer.atomSDK.StringVector;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailFilterLatestRequestHandler;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailInviteBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ConnectCodeShareActions {
	public static void open(ShareActionsBottomSheetDialogContent content, FragmentActivity activity,
	                        Supplier<ChalkIAMService> iamServiceProvider, Supplier<ActionExecutor> asyncExecutorProvider) {

		// For brand "X" and formatted code "123 456", the subject is "X Connect Code 123 456". The
		// text says "Join my X session! Click the link or enter the Connect Code 123 456 in the
		// app." followed by a space and the join link.
		String ConnectCodeSubject = content.mBrand + " Connect Code " + content.mFormattedQcc;
		String ConnectCodeText = ("Join my " + content.mBrand +
				" session! Click the link or enter the " +
				"Connect Code " + content.mFormattedQcc + " in the app. " + content.mJoinLink);


		// Each chained call returns the dialog, so all callbacks and the email visibility are set
		// before show.
		ShareActionsBottomSheetDialog shareActionBottomSheet = new ShareActionsBottomSheetDialog().onShare(() -> {
					openNativeShareSheet(activity, ConnectCodeSubject, ConnectCodeText);
				})
				.onCopy(() -> {
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					// The subject becomes the clip label, and the full message becomes the copied
					// text.
					ClipData clip = ClipData.newPlainText(ConnectCodeSubject, ConnectCodeText);
					clipboard.setPrimaryClip(clip);
				})
				.onEmail(() -> {
					// The invite uses the raw code and session id, not the formatted code.
					openEmailInviteBottomSheetDialog(content.mQcc, content.mSessionUuid,
							asyncExecutorProvider, iamServiceProvider, activity.getSupportFragmentManager());
				})
				.setEmailOptionVisibility(!content.mForAnonymousUser);
		shareActionBottomSheet.show(activity.getSupportFragmentManager(), ShareActionsBottomSheetDialog.TAG);
	}


	private static void openEmailInviteBottomSheetDialog(String qcc, String sessionUuid, Supplier<ActionExecutor> asyncExecutorProvider,
	                                                     Supplier<ChalkIAMService> iamServiceProvider, FragmentManager fragmentManager) {

		// Runs when the dialog submits addresses. The executor is resolved at that moment, not
		// when the dialog opens. If it or its Executor is null, the invite is dropped without
		// notice.
		Consumer<String[]> onSubmitEmailsCallback = results -> {
			ActionExecutor asyncExecutor = asyncExecutorProvider.get();
			if (asyncExecutor == null) {
				return;
			}
			Executor realExecutor = asyncExecutor.toExecutor();
			if (realExecutor == null) {
				return;
			}

			// The addresses are wrapped on the calling thread before the work is handed off.
			StringVector emails = new StringVector(results);
			realExecutor.execute(() -> {
				// The service is looked up on the worker thread. A null service means nothing is
				// sent.
				ChalkIAMService iamService = iamServiceProvider.get();
				if (iamService == null) {
					return;
				}
				iamService.sendConnectCodeSessionInvite(qcc, sessionUuid, emails);
			});
		};

		// The request handler gets the same providers, so it resolves the service and executor the
		// same way the submit path does.
		new EmailInviteBottomSheetDialog(new EmailFilterLatestRequestHandler(iamServiceProvider, asyncExecutorProvider), onSubmitEmailsCallback).show(fragmentManager, EmailInviteBottomSheetDialog.TAG);
	}

	/**
	 * Opens the system chooser for a plain-text ACTION_SEND carrying the subject and the text. For
	 * each target whose package name contains "messaging", the subject is replaced with an empty
	 * string through replacement extras, so those apps receive only the text.
	 */
	private static void openNativeShareSheet(Context context, String Subject, String ConnectCodeText) {
		// Create the final share intent that gets handed to the native Android share prompt
		Intent finalShareIntent = new Intent();
		finalShareIntent.setAction(Intent.ACTION_SEND);
		finalShareIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		finalShareIntent.putExtra(Intent.EXTRA_TEXT, ConnectCodeText);
		finalShareIntent.setType("text/plain");

		// Create the list of options that should show up in the share prompt
		PackageManager packageManager = context.getPackageManager();
		// This extra-free intent has the same action and MIME type as the share intent. It is used
		// only to query the apps that can receive that share.
		Intent tempIntent = new Intent(Intent.ACTION_SEND);
		tempIntent.setType("text/plain");

		// Collect the "messaging" share targets so their subject can be cleared
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(tempIntent, 0);
		List<String> packagesToEdit = new ArrayList<>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// The match is a plain substring test on the package name.
			if (!packageName.contains("messaging")) {
				continue;
			}
			// Add the messaging options to a list of "options to remove metadata from"
			packagesToEdit.add(packageName);
		}

		// Set up individual bundles for each "option that needs metadata"
		Bundle allBundles = new Bundle();
		// Each package gets its own bundle keyed by its name. A package listed twice writes the
		// same key again.
		for (String packageName : packagesToEdit) {
			Bundle tempBundle = new Bundle();
			allBundles.putBundle(packageName, tempBundle);
			tempBundle.putString(Intent.EXTRA_SUBJECT, "");
		}

		// Prompt & Launch
		Intent chooser = Intent.createChooser(finalShareIntent, "Share Connect Code");
		chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, allBundles);
		// NEW_TASK allows the chooser to start from any Context.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * An immutable holder for the session values that open needs to build the messages and the
	 * invite.
	 */
	public static class ShareActionsBottomSheetDialogContent {
		public final String mQcc;
		public final String mSessionUuid;
		public final String mFormattedQcc;
		public final String mJoinLink;
		public final boolean mForAnonymousUser;
		public final String mBrand;

		public ShareActionsBottomSheetDialogContent(String qcc, String sessionUuid, String formattedQcc, String joinLink, boolean forAnonymousUser, String brand) {
			mQcc = qcc;
			mSessionUuid = sessionUuid;
			mFormattedQcc = formattedQcc;
			mJoinLink = joinLink;
			mForAnonymousUser = forAnonymousUser;
			mBrand = brand;
		}
	}
}
