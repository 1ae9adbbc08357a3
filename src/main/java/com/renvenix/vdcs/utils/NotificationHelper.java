/*
 * Turns incoming notification items into system notifications. dispatch picks the path by type:
 * type 0 posts the item's message as is. Other types build a PendingIntent on the caller's intent
 * and go through showNotification, which calls prepareMessage. prepareMessage parses the payload
 * as a ";;"-separated truck sheet for the primary user, or as JSON for society slips and trips,
 * filling Title and Body with localized digits and shift names from DataRepository. Language "1"
 * shows a plain text notification; any other language shows a custom layout whose message is drawn
 * into a bitmap with that language's font.
 */
package com.renvenix.vdcs.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renvenix.vdcs.R;

import app.db.DataRepository;
import app.event.Society;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class NotificationHelper {

    private Context context;
    /**
     * Reassigned by every show method and by applyIcons, so it holds only the builder of the
     * latest call.
     */
    private Notification.Builder notificationBuilder;
    private DataRepository store;

    /**
     * Initializes AppPreferences with this context as a side effect, so later AppPreferences calls
     * work even if nothing else ran init.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        AppPreferences.init(context);
        store = DataRepository.getInstance(context);
    }

    /**
     * Type 9 builds a society slip and every other type builds a trip message. Both fill the
     * passed item in place and return it.
     */
    private NotificationItem buildMessage(NotificationItem notificationItem, boolean fetchCultureValue) {

        // society slip
        if(notificationItem.type == 9)
        {
            buildSocietySlipMessage(notificationItem);
        }
        else
        {
            buildTripMessage(notificationItem, fetchCultureValue);
        }
        return notificationItem;
    }

    /**
     * Parses a ";;"-separated payload into a new item that carries only languageId, Title, Body
     * and Message; other fields of the input aren't copied. Any exception, such as too few fields
     * or a null language id, is reported and gives null, which showNotification treats as nothing
     * to show.
     */
    private NotificationItem buildSheetMessage(NotificationItem notificationItem)
    {
        try {
            String[] mainArray = notificationItem.getPayload().split(";;");
            String languageId = "" + notificationItem.getLanguageId();

            NotificationItem item = new NotificationItem();
            String title = "";
            String body = "";
            title = "Truck Sheet is generated";
            // Language "2" example: payload "A;;B.C;;D;;E;;F;;G;;H;;I" gives title "B" and body "(
            // A ) C.D (E) " followed by a line "F G (H)".
            if(notificationItem.getLanguageId().equalsIgnoreCase("2")) {

                String TruckId = mainArray[0];
                String OnDate = mainArray[1];
                // Field 1 holds "title.date". For example "X.05" gives title "X" and date "05".
                // Without a dot, titleAndDate[1] throws.
                String[] titleAndDate= OnDate.split("\\.");
                title = titleAndDate[0];
                OnDate = titleAndDate[1];
                String OnTime = mainArray[2];
                String Capacity = mainArray[3];
                String FromNiva = mainArray[4];
                String FromShift = mainArray[5];
                String ToNiva = mainArray[6];
                String ToShift = mainArray[7];

                String detailLine1 =  "( " + TruckId + " ) " + OnDate + "." + OnTime + " " + "(" + Capacity + ") ";
                String detailLine2 = FromNiva + " " + FromShift + " " + "(" + ToNiva + ")";
                body = detailLine1 + "\n" + detailLine2;
            }

            else {
                // Other languages need at least 16 fields and read fields 8 to 15. With fewer
                // fields the body stays empty under the fixed title.
                if (mainArray.length > 15) {
                    String TruckId = mainArray[8];
                    String OnDate = mainArray[9];
                    String OnTime = mainArray[10];
                    String Capacity = mainArray[11];
                    String FromNiva = mainArray[12];
                    String FromShift = mainArray[13];
                    String ToNiva = mainArray[14];
                    String ToShift = mainArray[15];

                    String detailLine1 =  "( " + TruckId + " ) from date " + OnTime + "(" + Capacity + ") ";
                    String detailLine2 = FromNiva + " " + FromShift + "(" + ToNiva + ")";;
                    body = detailLine1 + "\n" + detailLine2;
                }
                title = "Truck Sheet is generated";
            }
            item.languageId = "" + notificationItem.getLanguageId();
            item.Title = title;
            item.Body = body;
            item.Message = body;

            return item;
        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onFailure(e);
            return null;
        }
    }

    /**
     * Reads SI, SN, FD and FS from the JSON payload. The society label prefers the local record,
     * giving "(id-name) ", and falls back to the payload's SN in parentheses. Title and body are
     * set only when languageId is non-null; bad JSON is reported and the item comes back
     * unchanged.
     */
    private NotificationItem buildSocietySlipMessage(NotificationItem notificationItem) {
        try {

            JSONObject messageObject = new JSONObject(notificationItem.getPayload());
            int categoryId = messageObject.optInt("CI", 0);
            int societyId = messageObject.optInt("SI", 0);
            String societyLabel = messageObject.optString("SN", "");
            Society society = store.getSociety("" + societyId);
            if (society != null) {
                societyLabel = "(" + society.getSocietyId() + "-" + society.getMandliName() + ") ";
            } else {
                societyLabel = "(" + societyLabel + ") ";
            }

            String fromTripDate = messageObject.optString("FD", "");
            int fromTripShift = messageObject.optInt("FS", 0);

            String languageId = notificationItem.languageId;
            String title = "";

            if (languageId != null) {
                title = store.getCultureValue(languageId, "LK_NOTI_SOCIETY_SLIP");

                fromTripDate = localizeDigits(fromTripDate, notificationItem.languageId);

                // FS goes through getDayPartKey, so shift 1 looks up "morning", shift 2 looks up
                // "evening", and other ids look up an empty key.
                String fromTripShiftName = store.getCultureValue(notificationItem.languageId, getDayPartKey("" + fromTripShift));

                notificationItem.Title = title;
                notificationItem.Body = societyLabel + fromTripDate + " " + fromTripShiftName;
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }

        return notificationItem;
    }

    /**
     * Same society prefix as the slip, but with both the from trip (FD/FS) and the to trip (TD/TS).
     */
    private NotificationItem buildTripMessage(NotificationItem notificationItem, boolean fetchCultureValue){

        // Bad JSON is reported through GlobalContext, and the item is returned without changes.
        try {
            JSONObject messageObject = new JSONObject(notificationItem.getPayload());

            int categoryId = messageObject.optInt("CI", 0);
            int societyId = messageObject.optInt("SI", 0);
            String societyLabel = messageObject.optString("SN", "");
            Society society = store.getSociety("" + societyId);
            if (society != null) {
                societyLabel = "(" + society.getSocietyId() + "-" + society.getMandliName() + ") ";
            } else {
                societyLabel = "(" + societyLabel + ") ";
            }

            String fromTripDate = messageObject.optString("FD", "");
            int fromTripShift = messageObject.optInt("FS", 0);

            String toTripDate = messageObject.optString("TD", "");
            int toTripShift = messageObject.optInt("TS", 0);

            // With fetchCultureValue set, the item's existing Title is kept; otherwise the
            // payload's NT string replaces it. showNotification always passes true.
            String title = fetchCultureValue ? notificationItem.Title : messageObject.optString("NT");

            String languageId = notificationItem.languageId;
            String message = "";

            // When languageId is null, Title and Body are left untouched.
            if (languageId != null) {

                fromTripDate = localizeDigits(fromTripDate, languageId);
                toTripDate = localizeDigits(toTripDate, notificationItem.languageId);

                String fromTripShiftName = store.getCultureValue(notificationItem.languageId, getDayPartKey("" + fromTripShift));
                String toTripShiftName = store.getCultureValue(notificationItem.languageId, getDayPartKey("" + toTripShift));

                notificationItem.Title = title;


                // types 10 and 11 only show the target trip
                if ((notificationItem.type == 10) || (notificationItem.type == 11)) {
                    // societyLabel already ends with a space, so this line has two spaces before
                    // the date.
                    message = societyLabel + " " + toTripDate + " " + toTripShiftName;
                } else {
                    // Other types read as: society label, localized "fromdatenew" text, from date
                    // and shift, localized "todatenew" text, then to date and shift, all space
                    // separated.
                    String fromDateLabel = store.getCultureValue(notificationItem.languageId, "fromdatenew");
                    String toDateLabel = store.getCultureValue(notificationItem.languageId, "todatenew");

                    message = societyLabel + fromDateLabel + " " + fromTripDate + " " + fromTripShiftName + " " + toDateLabel + " " + toTripDate + " " + toTripShiftName;
                }

                notificationItem.Body = message;
            }

        }
        catch (Exception e){
            GlobalContext.getInstance().onFailure(e);
        }

        return notificationItem;
    }

    /**
     * Starts as background. It turns false only when a foreground process lists this package
     * (Lollipop and later), or when the top task's activity belongs to it (earlier versions).
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                            /*
                             * If your app is the process in foreground, then
                             * it's not in running in background
                             */
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * Posts a big-text notification on the passed builder with the given id and tap intent.
     */
    private void showTextNotification(Notification.Builder builder, int id, String languageId, String title, String message, PendingIntent intent) {
        notificationBuilder = new Notification.Builder(context, "ID_VDCS");
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(message);

        notificationBuilder = builder;

        notificationBuilder.setTicker(title)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setContentTitle(title)
                .setGroup(context.getResources().getString(R.string.app_name))
                .setStyle(bigTextStyle)
                .setWhen(System.currentTimeMillis())
                .setContentText(message);

        Notification notification = notificationBuilder.build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later, a notification needs its channel to exist, so "ID_VDCS" is
        // created before notify. Creating an existing channel doesn't duplicate it, so this can
        // run for every notification.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("ID_VDCS", "VDCS", importance);
            notificationChannel.enableVibration(true);
            notificationBuilder.setChannelId("ID_VDCS");
            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(id, notification);
    }

    /**
     * Used for type 0: there is no payload parsing and no content intent, and the message shows as
     * big text under the item's title.
     */
    private void showSimpleNotification(NotificationItem item) {

        notificationBuilder = new Notification.Builder(context, "ID_VDCS");
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(item.getMessage());

        notificationBuilder = applyIcons(notificationBuilder);

        // The later setWhen with the current time overrides setWhen(0).
        notificationBuilder.setTicker(item.Title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(item.Title)
                .setGroup(context.getResources().getString(R.string.app_name))
                .setStyle(bigTextStyle)
                .setWhen(System.currentTimeMillis())
                .setContentText(item.getMessage());

        // Ids come from 0 to 99, so a new notification replaces any still-shown one that drew the
        // same id.
        int id = new Random().nextInt(100);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("ID_VDCS", "VDCS", importance);
            notificationChannel.enableVibration(true);
            notificationBuilder.setChannelId("ID_VDCS");
            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(id, notificationBuilder.build());
    }

    /**
     * Fills the custom_notification layout with the title as plain text, the launcher icon, and
     * the message as a bitmap at text size 25 drawn with the typeface from loadTypeface.
     */
    private void showCustomNotification(Notification.Builder builder,int id, String languageId, String title, String message, PendingIntent intent){

        RemoteViews customNotificationView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        notificationBuilder = builder;

        notificationBuilder.setAutoCancel(true)
                .setContentIntent(intent)
                .setContent(customNotificationView)
                .setGroup(context.getResources().getString(R.string.app_name));


        customNotificationView.setTextViewText(R.id.ivNotificationTitle,title);
        customNotificationView.setImageViewBitmap(R.id.ivNotificationMessage, createTextBitmap(message,25,languageId));
        customNotificationView.setImageViewResource(R.id.ivNotificationImage, R.drawable.ic_launcher);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("ID_VDCS", "VDCS", importance);
            notificationChannel.enableVibration(true);
            notificationBuilder.setChannelId("ID_VDCS");
            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(id, notificationBuilder.build());

    }

    /**
     * prepareMessage is called with fetchCultureValue true, so trip titles keep the item's own
     * Title.
     */
    private void showNotification(Notification.Builder builder, final NotificationItem notificationItem, PendingIntent intent){

        NotificationItem item = prepareMessage(notificationItem, true);

        if (item == null)
            return;

        // Same 0 to 99 id range as showSimpleNotification, so equal ids replace each other.
        int id = new Random().nextInt(100);

        // languageId must be non-null here, since equalsIgnoreCase is called on it. "1" gives a
        // plain text notification; anything else gives the custom layout.
        if (item.languageId.equalsIgnoreCase("1")) {
            showTextNotification(builder, id, item.languageId, item.Title, item.Body, intent);
        }
        else
        {
            // Passes the notificationBuilder field rather than builder. With the shown callers
            // both are the same object, because they store the builder in the field just before.
            showCustomNotification(notificationBuilder,id,item.languageId,item.Title,item.Body,intent);
        }
    }

    /**
     * Sets the small icon by API level and the launcher image as the large icon. It also stores
     * the builder in the notificationBuilder field and returns it.
     */
    private Notification.Builder applyIcons(Notification.Builder builder) {

        notificationBuilder = builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationBuilder.setSmallIcon(R.drawable.ic_action_noti);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));

        return notificationBuilder;
    }

    /**
     * Replaces each ASCII digit with the culture value whose key is that digit, in the given
     * language; other characters pass through. Example: "12-05" becomes value("1") + value("2") +
     * "-" + value("0") + value("5"). A null payload throws.
     */
    public String localizeDigits(String payload, String languageId) {
        String localizedDate = "";
        for (int i = 0; i < payload.length(); i++) {

            String s = "" + payload.charAt(i);
            if ("0123456789".indexOf(s) != -1) {
                localizedDate += store.getCultureValue(languageId, s);
            } else {
                localizedDate += payload.charAt(i);
            }
        }

        return localizedDate;
    }

    /**
     * Primary users get a fresh item from the ";;" sheet parser, or null on error. Everyone else
     * gets the passed item, filled in place from its JSON payload.
     */
    public NotificationItem prepareMessage(NotificationItem notificationItem, boolean fetchCultureValue) {

        if(GlobalContext.getInstance().isPrimaryUser()) {
            return buildSheetMessage(notificationItem);
        }
        NotificationItem item = buildMessage(notificationItem, fetchCultureValue);

        return item;
    }

   /**
    * "1", "" and unknown ids give null, so the paint keeps its default typeface. "2" loads
    * fonts/promptgu.ttf and "3" loads fonts/prompthi.ttf from assets on each call. A null id
    * throws on isEmpty.
    */
   public Typeface loadTypeface(String languageId)
   {
       if (languageId.isEmpty())
           return null;

       Typeface lTypeface = null;

       if ("1".equals(languageId)) {
           lTypeface = null;

       } else if ("2".equals(languageId)) {
           lTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/promptgu.ttf");

       } else if ("3".equals(languageId)) {
           lTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/prompthi.ttf");
       }

       return lTypeface;
   }

    protected String getDayPartKey(String dayPartId) {

        return getDayPartKeyFor(dayPartId, false);
    }

    /**
     * For the primary user the id is returned unchanged as the lookup key. Otherwise the id must
     * be numeric, or parseInt throws. The Evening value maps to "evening" and the Morning value to
     * "morning", with "initiallater" inserted when fromTask is set; All and any other id give "".
     * Example: "2" with fromTask gives "eveninginitiallater".
     */
    protected String getDayPartKeyFor(String dayPartId, boolean fromTask) {

        if(GlobalContext.getInstance().isPrimaryUser())
        {
            return dayPartId;
        }

        if (dayPartId == null || dayPartId.length() == 0)
            return "";

        int shiftId = Integer.parseInt(dayPartId);

        if (shiftId == TimeOfDay.Evening.getValue()) {
            if (fromTask)
                return "eveninginitiallater";
            else
                return "evening";
        } else if (shiftId == TimeOfDay.Morning.getValue()) {
            if (fromTask)
                return "morninginitiallater";
            else
                return "morning";
        } else {
            return "";
        }
    }

    /**
     * Only type 0 skips payload parsing. Type 9 uses FLAG_CANCEL_CURRENT and all other types use
     * FLAG_UPDATE_CURRENT for their PendingIntent.
     */
    public void dispatch(NotificationItem notificationItem, Intent i) {



        if (notificationItem.type == 0)
        {
            // general message
            showSimpleNotification(notificationItem);
        }
        else if (notificationItem.type == 9)
        {
            // society slip
            showCancelCurrent(notificationItem,i);
        }
        else
        {
            showUpdateCurrent(notificationItem, i);
        }

    }

    /**
     * An empty or null payload shows nothing. The flags are set on the caller's own intent object.
     */
    public void showCancelCurrent(NotificationItem notificationItem,Intent intent) {

        if (TextUtils.isEmpty(notificationItem.getPayload()))
            return;

        Intent notificationIntent = intent;
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every notification uses request code 0. Any existing PendingIntent for an equal intent
        // (extras not compared) is cancelled and replaced, so taps on notifications posted earlier
        // with it no longer open anything.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder = new Notification.Builder(context, "ID_VDCS");
        notificationBuilder = applyIcons(notificationBuilder);
        showNotification(notificationBuilder, notificationItem, resultPendingIntent);
    }

    public void showUpdateCurrent(NotificationItem notificationItem, Intent intent) {

        if (TextUtils.isEmpty(notificationItem.getPayload()))
            return;

        Intent notificationIntent = intent;
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent keeps its identity but takes the new extras. Earlier notifications sharing it
        // then open with the latest extras.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new Notification.Builder(context, "ID_VDCS");
        notificationBuilder = applyIcons(notificationBuilder);
        showNotification(notificationBuilder, notificationItem, resultPendingIntent);
    }

    /**
     * Renders the text into a tightly sized ARGB bitmap on one line; drawText doesn't break at
     * "\n", so a multi-line sheet body stays on one row. Height is baseline plus descent, rounded:
     * with ascent -20 and descent 5, the baseline is 20 and the height is (int) 25.5 = 25.
     */
    public Bitmap createTextBitmap(String text, float textSize,String languageId) {

        Typeface lTypeface = loadTypeface(languageId);

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        if(lTypeface != null)
            paint.setTypeface(lTypeface);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent();
        // round; an empty text still gets a one pixel wide bitmap, as a bitmap can't be empty
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }
}
