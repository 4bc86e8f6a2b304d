/*
 * Turns action strings into Android intents and fires them as activities, services, broadcasts,
 * local broadcasts or web pages, and turns intents back into such strings. The nested IntentExtras
 * helper does the decoding: Intent.parseUri reads the standard intent URI, and a trailing segment
 * between ;b_start; and b_end carries extras the standard form does not hold, such as nested
 * bundles, intents and URIs. handleIntentUri is the driver. It checks the version limits of a
 * target package held in an IntentUriBean, routes the bean's type and url through dispatchAction
 * to one of the start or send methods, and on failure falls back to the bean's error message,
 * error url and error type. Every start or send method catches its own exceptions and reports
 * failure as false.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrera.android.hybrid.WebSiteActivity;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;

public class IntentUtils {
    /**
     * Returns null instead of throwing: a URI that fails to parse, or any other exception, is
     * printed and yields null, and so does a fallback package with no launch intent. When the
     * decoded intent matches no activity, actionUrl itself is taken as a package name and that
     * package's launch intent is used instead, provided decoding did not throw first.
     */
    public static Intent buildIntent(Context context, String actionUrl) {
        Intent intent = null;
        try {
            intent = IntentExtras.decodeIntent(actionUrl);

            // Fall back to the launch intent of the package when nothing resolves
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(actionUrl);

                // Only the action is cleared; the rest of the launch intent, including its target,
                // is kept.
                if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
                    intent.setAction(null);
                }
            }

            // This is added after the fallback so that both the decoded intent and the launch
            // intent tell the started component which package sent it.
            if (intent != null) intent.putExtra("come_from_package_name", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return intent;
    }

    /**
     * @param actionUrl   url to start
     */
    public static boolean startActivityWithCampaign(Context context, String actionUrl,
                                     int compaignType, String compaignParam, int actionType) {
        try {
            // If buildIntent returns null, the putExtra call below throws, the catch prints it and
            // the method returns false, so a failed build never reaches startActivity.
            Intent intent = buildIntent(context, actionUrl);
            intent.putExtra("compaignType", compaignType);
            // compaignParam is stored URI-decoded while the two ints go in as given, and all three
            // sit alongside the come_from_package_name extra that buildIntent already added.
            intent.putExtra("compaignParam", Uri.decode(compaignParam));
            intent.putExtra("actionType", actionType);

            // NEW_TASK lets the launch work from a non-Activity context such as an application or
            // a service, where startActivity would otherwise throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same path as startActivityWithCampaign without the campaign extras; true only means
     * startActivity returned without throwing, not that the target is running.
     */
    public static boolean startActivity(Context context, String actionUrl) {
        try {
            Intent intent = buildIntent(context, actionUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the caller's Activity so the result comes back to that Activity, and unlike the two
     * methods above it adds no NEW_TASK flag.
     */
    public static boolean startActivityForResult(Activity context, String actionUrl, int requestCode) {
        try {
            Intent intent = buildIntent(context, actionUrl);
            // TODO: how much requestCode is appropriate?
            context.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes actionUrl directly, so there is no launch-intent fallback and no
     * come_from_package_name extra; any exception is printed and gives false.
     */
    public static boolean startService(Context context, String actionUrl) {
        try {
            Intent intent = IntentExtras.decodeIntent(actionUrl);
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Although, it's no use for us to start broadcast receiver from out side
    public static boolean sendBroadcast(Context context, String actionUrl) {
        try {
            Intent intent = IntentExtras.decodeIntent(actionUrl);
            // The intent is sent only when the package manager reports at least one receiver for
            // it; with none, nothing is sent and false is returned.
            List<ResolveInfo> reiveiers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (reiveiers.size() > 0) {
                context.sendBroadcast(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean sendLocalBroadcast(Context context, String actionUrl) {
        try {
            Intent intent = IntentExtras.decodeIntent(actionUrl);
            // Returns what LocalBroadcastManager reports, which is true only when a receiver
            // registered with it in this process matched the intent.
            return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param intentBean data format is IntentUriBean
     */
    public static void handleIntentUri(Context context, final WebView webView, final IntentUriBean intentBean) {
        // A null bean does nothing at all; neither the error message nor the error url is used.
        if (intentBean == null) return;

        final int limitVersionCode = intentBean.getLimitPackageVersion(); // minimal vc
        final int limitSdkVersion = intentBean.getLimitSdkVersion();//get from limit name

        // Without a limit package name both target values stay 0, so any positive limit sends the
        // call to the error path, while limits of 0 let it through.
        String targetName = intentBean.getLimitPackageName();
        int targetVersionCode = 0;
        int targetSdkVersion = 0;
        if (!TextUtils.isEmpty(targetName)) {
            targetVersionCode = PackageUtil.getVersionCode(context, targetName);
            targetSdkVersion = SdkVersionData.getPackageSdkVersionCode(context, targetName);
        }

        // The order of the || terms matters because dispatchAction runs only when both limits are
        // met. An installed version code of 110 against a limit of 120 goes straight to error
        // handling without trying the url, and a dispatch that returns false lands there too.
        if (targetVersionCode < limitVersionCode || targetSdkVersion < limitSdkVersion ||
                !dispatchAction(context, intentBean.getType(), intentBean.getUrl(), intentBean, webView)) {

            final String dialogText = intentBean.getErrorMessage();
            final String errorUrl = intentBean.getErrorUrl();
            final int errorActionType = intentBean.getErrorType();

            // With no message the error url is dispatched at once with the error type; with
            // neither a message nor an error url the failure is silent.
            if (TextUtils.isEmpty(dialogText)) {
                if (!TextUtils.isEmpty(errorUrl))
                    dispatchAction(context, errorActionType, errorUrl, intentBean, webView);
            } else {
                // With a message, a confirm dialog is shown, and OK dispatches the error url only
                // when there is one; with no error url, OK triggers nothing further.
                DialogUtils.ConfirmDialog dialog = new DialogUtils.ConfirmDialog(context);
                dialog.setMessage(dialogText);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(errorUrl))
                            dispatchAction(context,
                                    errorActionType, errorUrl, intentBean, webView);
                    }
                });

                // A cancel button is set only when there is an error action to decline; otherwise
                // no negative button is set here.
                if (!TextUtils.isEmpty(errorUrl)) {
                    dialog.setNegativeButton(android.R.string.cancel, null);
                }
                dialog.show();
            }
        }
    }

    /**
     * Maps the numeric action type to one of the launch methods and returns that method's result;
     * types outside 1 to 7 return false with no side effects. Cases 2 and 3 need the bean for
     * their extra values, and case 3 also needs an Activity context; when these are missing they
     * break out and return false.
     */
    private static boolean dispatchAction(Context context, final int actionType, final String url, final IntentUriBean intentBean, final WebView webView) {
        switch (actionType) {
            case 1: // activity
                return startActivity(context, url);
            case 2: // activity with campaign extras
                if (intentBean != null)
                    return startActivityWithCampaign(context, url, intentBean.getCompaignType(),
                            intentBean.getCompaignParam(), intentBean.getActionType());
                break;
            case 3: // activity for result
                if (intentBean != null && context instanceof Activity)
                    return startActivityForResult((Activity) context, url, intentBean.getRequestCode());
                Logger2.error("IntentUtils", "actionUrl: startActivityForResult with error params");
                break;
            case 4: // service
                return startService(context, url);
            case 5: // broadcast
                return sendBroadcast(context, url);
            case 6: // local broadcast
                return sendLocalBroadcast(context, url);
            case 7: // website
                // With a WebView, the url is loaded through post, so loadUrl runs from the view's
                // message queue rather than inline; without one, a WebSiteActivity is opened. Case
                // 7 returns true either way, before any page has loaded.
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                } else {
                    WebSiteActivity.start(context, url, null, null, null, null, false);
                }
                return true;
        }
        return false;
    }

    /**
     * Convert a {@link Intent} to Uri string which contained extras.
     *
     * @param intent Intent to write
     * @return Uri string, or null if intent is null
     */
    public static String toUriWithExtras(Intent intent) {
        // The result can be passed back to buildIntent or the start methods, whose decoding
        // restores the nested extras as well.
        return IntentExtras.encodeIntent(intent);
    }

    //This handles serialized objects in addition to string extras
    private static class IntentExtras {
        /**
         * Builds intent.toUri(0) and appends the extras that form leaves out, as
         * ;b_start;<pairs>b_end. encodeBundle is called with inner set to true, so only bundle,
         * intent and URI extras go in the tail, because toUri already writes String and primitive
         * extras. With no such extras nothing is appended.
         */
        public static String encodeIntent(Intent intent) {
            if (intent == null) return null;

            String result;
            Bundle extras = intent.getExtras();
            result = intent.toUri(0);

            String extraUri = IntentExtras.encodeBundle(extras, true);
            if (extraUri != null) {
                // Each pair ends with ';', so the tail closes as ;b_end, the marker decodeIntent
                // searches for; a Uri extra under key link gives ...;b_start;U.link=<encoded
                // uri>;b_end.
                result += ";b_start;" + extraUri + "b_end";
            }
            return result;
        }

        //Only encode extras that requires. Please care how we decode this bundle
        private static String encodeBundle(Bundle bundle, boolean inner) {
            if (bundle == null) {
                return null;
            }

            StringBuilder buffer = null;
            Object obj = null;
            char prefix = 0;

            // Each supported type is written as prefix, dot, encoded key, '=', encoded value, ';'.
            // Uri.encode escapes any ';' or '=' inside keys and values so decodeBundle cannot read
            // them as separators. Values of any other type keep prefix 0 and are dropped.
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                obj = bundle.get(key);

                prefix = 0;
                if (obj instanceof String) {
                    // For Strings
                    prefix = 'S';
                } else if (obj instanceof Boolean) {
                    // For booleans
                    prefix = 'B';
                } else if (obj instanceof Byte) {
                    // For bytes
                    prefix = 'b';
                } else if (obj instanceof Character) {
                    // For chars
                    prefix = 'c';
                } else if (obj instanceof Double) {
                    // For doubles
                    prefix = 'd';
                } else if (obj instanceof Float) {
                    // For floats
                    prefix = 'f';
                } else if (obj instanceof Integer) {
                    // For ints
                    prefix = 'i';
                } else if (obj instanceof Long) {
                    // For longs
                    prefix = 'l';
                } else if (obj instanceof Short) {
                    // For shorts
                    prefix = 's';
                } else if (obj instanceof Bundle) {
                    // For bundles
                    prefix = 'D';
                } else if (obj instanceof Intent) {
                    // For Intents
                    prefix = 'I';
                } else if (obj instanceof Uri) {
                    // For URIs
                    prefix = 'U';
                }

                if (prefix != 0 && (!inner || (prefix == 'D' || prefix == 'I' || prefix == 'U'))) {
                    if (buffer == null) {
                        buffer = new StringBuilder();
                    }
                    buffer.append(prefix);
                    buffer.append('.');

                    buffer.append(Uri.encode(key)).append('=');
                    // Nested bundles and intents are encoded recursively and then encoded once
                    // more as a whole, so their own separators and any inner ;b_start; marker are
                    // escaped and cannot confuse the outer scan.
                    if (prefix == 'D') {
                        buffer.append(Uri.encode(encodeBundle((Bundle) obj, false)));
                    } else if (prefix == 'I') {
                        buffer.append(Uri.encode(encodeIntent((Intent) obj)));
                    } else if (prefix == 'U') {
                        buffer.append(Uri.encode(obj.toString()));
                    } else {
                        buffer.append(Uri.encode(obj.toString()));
                    }
                    buffer.append(';');
                }
            }

            return (buffer != null ? buffer.toString() : null);
        }

        /**
         * Reverse of {@link #encodeIntent(Intent)}.
         */
        public static Intent decodeIntent(String uri) throws URISyntaxException {
            Intent intent = Intent.parseUri(uri, 0);
            // A parse failure leaves as URISyntaxException for the caller. After parsing,
            // binaryStart + 9 skips the nine characters of ;b_start;, and binaryEnd + 1 keeps the
            // ';' that closes the last pair. For X;b_start;U.k=v;b_end the markers sit at 1 and
            // 15, which gives substring(10, 16), that is U.k=v;.
            int binaryStart = uri.indexOf(";b_start");
            int binaryEnd = uri.indexOf(";b_end");
            // The tail is decoded only when both markers are found after position 0 and the start
            // marker ends before the end marker; otherwise the intent keeps only what parseUri
            // produced.
            if (binaryStart > 0 && binaryEnd > 0 && binaryStart + 8 < binaryEnd) {
                String extraUri = uri.substring(binaryStart + 9, binaryEnd + 1);
                Bundle extraBundle = decodeBundle(extraUri);
                // A malformed tail decodes to null and adds nothing, rather than failing the whole
                // intent.
                if (extraBundle != null) {
                    intent.putExtras(extraBundle);
                }
            }
            return intent;
        }

        /**
         * Scans prefix.key=value; pairs from left to right. If either '=' or ';' is missing from
         * the current position onward, the whole bundle is returned as null, even when earlier
         * pairs were already read.
         */
        private static Bundle decodeBundle(String data) throws URISyntaxException {
            if (data == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            int start = 0, equalIndex = 0, semiIndex = 0;
            String value = null;

            while ((start >= 0) && (start < data.length())) {
                equalIndex = data.indexOf('=', start);
                semiIndex = data.indexOf(';', start);

                if ((equalIndex < 0) || (semiIndex < 0)) {
                    return null;
                }
                // A pair is used only when its '=' comes before its ';' and at least one character
                // after start; otherwise the text up to that ';' is skipped. The key begins at
                // start + 2, after the one-letter type and its dot.
                if ((equalIndex <= semiIndex) && (equalIndex >= (start + 1))) {
                    value = Uri.decode(data.substring(equalIndex + 1, semiIndex));
                    String key = Uri.decode(data.substring(start + 2, equalIndex));

                    // Number parse errors are not caught here; they leave through decodeIntent to
                    // the caller's catch. A pair with an unknown prefix is passed over, because
                    // start still advances below.
                    if (data.startsWith("S.", start)) {
                        // For Strings
                        bundle.putString(key, value);
                    } else if (data.startsWith("B.", start)) {
                        // For booleans
                        bundle.putBoolean(key, Boolean.parseBoolean(value));
                    } else if (data.startsWith("b.", start)) {
                        // For bytes
                        bundle.putByte(key, Byte.parseByte(value));
                    } else if (data.startsWith("c.", start)) {
                        // For chars
                        bundle.putChar(key, value.charAt(0));
                    } else if (data.startsWith("d.", start)) {
                        // For doubles
                        bundle.putDouble(key, Double.parseDouble(value));
                    } else if (data.startsWith("f.", start)) {
                        // For floats
                        bundle.putFloat(key, Float.parseFloat(value));
                    } else if (data.startsWith("i.", start)) {
                        // For ints
                        bundle.putInt(key, Integer.parseInt(value));
                    } else if (data.startsWith("l.", start)) {
                        // For longs
                        bundle.putLong(key, Long.parseLong(value));
                    } else if (data.startsWith("s.", start)) {
                        // For shorts
                        bundle.putShort(key, Short.parseShort(value));
                    } else if (data.startsWith("D.", start)) {
                        // For bundles
                        bundle.putBundle(key, decodeBundle(value));
                    } else if (data.startsWith("I.", start)) {
                        // For Intents
                        bundle.putParcelable(key, decodeIntent(value));
                    } else if (data.startsWith("U", start)) {
                        // For URIs
                        bundle.putParcelable(key, Uri.parse(value));
                    }

                    // Get ready for the next pair
                    start = semiIndex + 1;
                } else {
                    start = semiIndex + 1;
                }
            }

            return bundle;
        }
    }
}
