package platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A dialog that shows a web page, sized by the last setDimensions call.
 */
public class WebDialog extends Dialog {
	static int width = ViewGroup.LayoutParams.MATCH_PARENT;
	static int height = ViewGroup.LayoutParams.MATCH_PARENT;
	private String url;

	public WebDialog(Context context, String url) {
		super(context);
		this.url = url;
	}

	/**
	 * Takes width and height in pixels from args[1] and args[2] when given; else the dialog fills
	 * the screen.
	 */
	public static void setDimensions(Object[] args) {
		if (args != null && args.length > 2) {
			width = Integer.parseInt(args[1].toString());
			height = Integer.parseInt(args[2].toString());
		} else {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		setContentView(webView);
		getWindow().setLayout(width, height);
		webView.loadUrl(url);
	}
}
