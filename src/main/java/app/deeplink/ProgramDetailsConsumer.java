/*
 * Receives the program loaded for a channel in DeepLinkUrls.navigateToContent and opens that
 * program's details. A ProgramData becomes ContentData through ContentDataFactory.fromProgram.
 * DeepLinkUrls.detailsPath then builds the link with no network name and forceType false, and that
 * link goes to j_2.openDeepLink.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.j_2;

import app.dialog.ErrorAlertDialog;

import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.ProgramData;

import io.reactivex.rxjava3.functions.Consumer;

public final class ProgramDetailsConsumer implements Consumer {
    public final Activity activity;

    public final Intent intent;

    public final Bundle bundle;

    public ProgramDetailsConsumer(Activity activity) {
        this.activity = activity;
        // The only constructor leaves intent and bundle null, so they are always passed on as
        // null.
        this.intent = null;
        this.bundle = null;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        Activity activity = this.activity;
        Intent intent = this.intent;
        Bundle bundle = this.bundle;
        ProgramKey programKey = (ProgramKey) obj;
        // A null key, or a key without a program, shows a data-error dialog that needs no activity
        // instead of navigating.
        ProgramData programData = programKey == null ? null : programKey.program;
        if (programData != null) {
            j_2.openDeepLink(activity, DeepLinkUrls.detailsPath(ContentDataFactory.fromProgram(programData), null, false), null, 0, intent, bundle);
        } else {
            new ErrorAlertDialog.ErrorAlertBuilder(new SimpleException(ErrorType.DATA_ERROR, "program data is null")).showWithoutActivity();
        }
    }
}
