/*
 * A dialog whose only content is an indeterminate ProgressBar, styled by the theme passed in.
 */
package cm.pass.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A plain progress dialog. */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
