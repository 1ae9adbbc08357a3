/*
 * Fills a dashboard from two server calls. onCreateView finds the views and sends
 * GetDashBoardData, and onDataLoaded resets the counts and sends it again. A reply through
 * onSuccess is read by handleDashboardSummary, which also draws the trend it carries. A reply
 * through onResult is read by handleDashboardData, which then sends GetChartData for the current
 * chartPeriod and chartValueType. Chart replies are parsed into the shared chartLineY and
 * chartLineX lists and drawn by drawBarChart, whose daily axis depends on the server date the
 * dashboard handlers keep in AssetUtils.cachedData.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import app.event.Amount;
import app.event.Society;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.LoadingDialog;

import java.sql.Time;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen showing today's cow, buffalo and mix counts per shift, and morning and evening
 * edit counts. It also shows a two-slice farmer pie and a trend bar chart, either daily or
 * monthly. Two reply shapes are handled: handleDashboardData reads numeric shift and item codes,
 * and handleDashboardSummary reads letter codes.
 */
public class DashboardHomeFragment extends DashboardFragment implements
        View.OnClickListener {
    /**
     * Passed as the tag argument of both sendSecureRequest calls here.
     */
    private static final String TAG = DashboardHomeFragment.class.getSimpleName();
    /**
     * Bolded at size 20 in onCreateView and given the todaycollectionlabel text in
     * setLocalizedLabels.
     */
    private AppText titleText;
    /**
     * Localized once in onCreateView with the keys cow, buffaloshortlabel and mix;
     * setLocalizedLabels does not touch them.
     */
    private AppText cowLabel,buffLabel,mixLabel;
    private AppText morningMixLiter,eveningMixLiter;
    /**
     * Top-level rows switched by setMilkTypeVisibility. Once it has run, the cow and buffalo rows
     * and the mix row are never shown together.
     */
    private LinearLayout buffLayout, cowLayout,mixLayout;
    /**
     * Morning and evening rows for each milk kind; setMilkTypeVisibility gives them the same
     * visibility as the matching top-level row.
     */
    private LinearLayout cowMorningLayout, buffMorningLayout,mixMorningLayout;
    private LinearLayout cowEveningLayout, buffEveningLayout,mixEveningLayout;

    /**
     * Headings underlined in onCreateView by adding the underline paint flag; setLocalizedLabels
     * supplies their text.
     */
    private AppText memberText, editsText, milkProcurementTrend;
    /**
     * Show the pie percentages as "P:n" and "N:n", because the pie's own value labels are drawn
     * transparent.
     */
    private AppText procureText, nonProcureText;

    /**
     * Count texts shown exactly as the server sends them. The failure callbacks and onDataLoaded
     * set them to "0".
     */
    private AppText morningCowCount, morningBuffCount, eveningCowCount, eveningBuffCount;
    private AppText morningMixCount,eveningMixCount;
    /**
     * Only ever given the localized "liter" text, in onCreateView.
     */
    private AppText morningCowLiter, morningBuffLiter, eveningCowLiter, eveningBuffLiter;
    /**
     * Edit counts per shift, written by applyMilkEdits or applyEditSummary. They are reset to "0"
     * on a failed dashboard reply or a new society.
     */
    private AppText morningEdits, eveningEdits;
    private PieChart pieChart;
    /**
     * Last computed pie percentages. When both are 0 the pie is treated as having no data and is
     * cleared.
     */
    private Float procurePercent = 0.0f,nonProcurePercent = 0.0f;
    /**
     * Trend chart. A chart reply with no usable data clears it and blanks yAxisLabel, while a
     * parse error leaves it showing its previous data.
     */
    private BarChart barChart;

    /**
     * popupContainer is shown whenever a popup is open; tapping it reaches onClick and closes both
     * popups.
     */
    private RelativeLayout popupTopLayout,popupBottomLayout, popupContainer;
    /**
     * Through setPopupVisibility, tapping filterTopLayout toggles popupTopLayout and tapping
     * filterBottomLayout toggles popupBottomLayout.
     */
    private RelativeLayout filterTopLayout,filterBottomLayout;
    /**
     * In onClick, popupAmount and popupQty set chartValueType to 2 and 1, and popupDaily and
     * popupMonthly set chartPeriod to 1 and 2. yAxisLabel shows the vertical Qty or Amount text.
     */
    private AppText popupAmount, popupQty, popupDaily, popupMonthly, yAxisLabel;
    /**
     * Shows the "society" preference, read again each time setLocalizedLabels runs.
     */
    private AppText societyName;

    /**
     * Current chart selection. chartPeriod 1 is the last 25 days and 2 is by month; chartValueType
     * 1 is quantity and 2 is amount. Both are 0 until onResume or loadChartData sets them.
     */
    private int chartPeriod, chartValueType;
    /**
     * Reused buffers. showChartSummary and showLineChart clear and refill them, then pass
     * chartLineY as the blue amountList1 and chartLineX as the yellow amountList2 to drawBarChart.
     */
    private ArrayList<Amount> chartLineY,chartLineX;

    /**
     * onCreateView resets this to false and onResume sets it to true.
     */
    public boolean firstLoad = false;

    /**
     * Reads the reply whose "Data" is an object. The server date and hour are stored first, then
     * edits, counts and the pie. Chart data is requested last, using the current selection.
     */
    private void handleDashboardData(JSONObject result)
    {
        try {
            // getJSONObject throws when Data is missing or not an object. The catch then stores
            // the device date and hour, and the chart request after the catch is still sent.
            JSONObject data =  result.getJSONObject("Data");
            // A missing or empty ServerDate falls back to the device clock.
            if(data.has("ServerDate")&&data.getString("ServerDate")!=null &&data.getString("ServerDate").length()>0)
            {
                // The converted text, not the raw ServerDate, is what gets cached, split and
                // stored, so convertDateTime's result must keep the "date time" shape.
                String serverDate=convertDateTime(data.getString("ServerDate"));
                // This is set before the format check, so drawBarChart parses this value even when
                // the split below fails.
                AssetUtils.cachedData=serverDate;
                // The split is on a single space. "date time" gives two parts, while a double
                // space or an extra trailing field gives three and takes the return below.
                String[] splitDateTime = serverDate.split(" ");
                // ServerDate must be exactly "date time" with one space. Anything else returns
                // here and skips edits, counts, the pie and the chart request at the end.
                if (splitDateTime.length != 2) {
                    return;
                }
                String date=splitDateTime[0];
                String time=splitDateTime[1];
                // Both preferences are written before saveMinDate, which catches its own parse
                // error. So a date part in the wrong shape still leaves "date" and "time" set from
                // the server.
                AppPreferences.putStringValue("date", date);
                // Only the hour is stored: "14:30:00" gives 14. A non-numeric hour throws, and the
                // catch below writes the device date and hour instead.
                AppPreferences.putIntValue("time", Integer.parseInt(time.split(":")[0]));
                // The date part must be dd-MMM-yyyy for saveMinDate to parse it.
                saveMinDate(date);
            }
            else{
                // Device fallback, formatted dd-MMM-yyyy in the default locale so saveMinDate can
                // read it back; Time.getHours gives the local hour from 0 to 23.
                // AssetUtils.cachedData is not written on this path, so it keeps its earlier
                // value.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String date= sdf.format(calendar.getTime());
                AppPreferences.putStringValue("date", date);
                AppPreferences.putIntValue("time", new Time(System.currentTimeMillis()).getHours());
                saveMinDate(date);
            }

            // Each section is optional, and a missing one leaves the texts already on screen. The
            // appliers catch errors inside the arrays themselves. A MilkEdit or MilkSummary value
            // that is not an array throws here instead, reaches the catch below and skips the pie.
            if(data.has("MilkEdit")) {
                applyMilkEdits(data.getJSONArray("MilkEdit"));
            }
            if(data.has("MilkSummary")) {
                applyMilkSummary(data.getJSONArray("MilkSummary"));
            }

            // All three farmer fields are required. A missing one throws, and the catch replaces
            // the server date already stored with the device date.
            drawPieChart(data.getString("ProcureFarmer"),data.getString("NonProcureFarmer"),data.getString("TotalFarmer"));
        }catch (Exception e)
        {
            // Any failure in the try falls back to the device date and hour. So "date" and "time"
            // are always written unless the early return was taken.
            GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            // The catch writes the same three values as the else branch. After any failure in the
            // try, "date", "time" and "mindate" therefore all come from the device clock.
            long millis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String date = sdf.format(calendar.getTime());
            saveMinDate(date);
            AppPreferences.putStringValue("date", date);
            AppPreferences.putIntValue("time", new Time(millis).getHours());
        }
        // This runs after both success and failure, but not after the early return.
        loadChartData(chartPeriod, chartValueType);
    }

    /**
     * Reads the reply whose "Data" is an array; only its first element is used, with letter shift
     * codes. The trend comes from _VDCSAPPMilkTrends here instead of a separate chart request.
     * ServerDate is not passed through convertDateTime.
     */
    private void handleDashboardSummary(JSONObject result)
    {
        try {
            // These placeholders are replaced at once. getJSONArray throws when Data is missing or
            // is an object, and control goes to the catch, which stores the device date and sends
            // no chart request.
            JSONArray resultArray = new JSONArray();
            JSONObject resultObject = new JSONObject();
            resultArray = result.getJSONArray("Data");

            // An empty array writes nothing: no date, no hour and no counts.
            if (resultArray != null && resultArray.length() > 0) {
                resultObject = resultArray.getJSONObject(0);
                // A ServerDate key with an empty value takes the device fallback, the same as an
                // absent key.
                if (resultObject.has("ServerDate")&&resultObject.getString("ServerDate")!=null && resultObject.getString("ServerDate").length()>0) {
                    // The raw ServerDate is kept. drawBarChart parses it with new Date(String),
                    // which throws IllegalArgumentException for text it cannot read.
                    AssetUtils.cachedData = resultObject.getString("ServerDate");
                    // Same one-space rule as handleDashboardData, but this return also skips the
                    // edit, count, farmer and trend sections below.
                    String[] splitDateTime = resultObject.getString("ServerDate").split(" ");
                    if (splitDateTime.length != 2) {
                        return;
                    }
                    String date = splitDateTime[0];
                    String time = splitDateTime[1];
                    AppPreferences.putStringValue("date", date);
                    // Only the hour is kept. A non-numeric hour throws into the catch, which
                    // overwrites "date" and "time" with device values while AssetUtils.cachedData
                    // keeps the server text.
                    AppPreferences.putIntValue("time", Integer.parseInt(time.split(":")[0]));
                    saveMinDate(date);
                } else {
                    // Same device fallback as in handleDashboardData; AssetUtils.cachedData is
                    // left as it was.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    String date = sdf.format(calendar.getTime());
                    AppPreferences.putStringValue("date", date);
                    AppPreferences.putIntValue("time", new Time(System.currentTimeMillis()).getHours());
                    saveMinDate(date);
                }

                // Each applier catches its own errors. A section of the wrong JSON type throws
                // here in getJSONArray or getJSONObject, and every section after it is skipped.
                if (resultObject.has("_VDCSMilkEditSummary")) {
                    applyEditSummary(resultObject.getJSONArray("_VDCSMilkEditSummary"));
                }
                if (resultObject.has("_VDCSTodayMilkSummary")) {
                    applyTodayMilkSummary(resultObject.getJSONArray("_VDCSTodayMilkSummary"));
                }
                if (resultObject.has("_VDCSFarmersCount")) {
                    // resultArray is reused for the farmer-count rows.
                    resultArray = resultObject.getJSONArray("_VDCSFarmersCount");
                    if (resultArray != null && resultArray.length() > 0) {
                        // Only the first farmer-count row is used.
                        drawPieChartFromJson(resultArray.getJSONObject(0));
                    }
                }
                if (resultObject.has("_VDCSAPPMilkTrends")) {
                    // No GetChartData request is sent on this path. showLineChart draws with
                    // whatever chartPeriod and chartValueType hold at this moment, and a
                    // chartPeriod of 0 gives an axis with no labels.
                    showLineChart(resultObject.getJSONObject("_VDCSAPPMilkTrends"));
                }
            }
        }
        catch (Exception e)
        {
            // Unlike handleDashboardData, a failure here is not followed by a chart request.
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            long millis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String date = sdf.format(calendar.getTime());
            saveMinDate(date);
            AppPreferences.putStringValue("date", date);
            AppPreferences.putIntValue("time", new Time(millis).getHours());
        }
    }

    /**
     * Shift "1" fills the morning counts and "2" the evening ones; ItemId "2" is cow and "1"
     * buffalo. A later row for the same shift and item overwrites an earlier one. Counts with no
     * row keep their previous text, and only an empty array resets them to "0".
     */
    private void applyMilkSummary(final JSONArray milkSummaryArray)
    {
        try {
            // This numeric-code reply never writes the mix counts, so they keep what an earlier
            // reply or reset left.
            if(milkSummaryArray.length()==0) {
                morningCowCount.setText("0");
                morningBuffCount.setText("0");
                eveningBuffCount.setText("0");
                eveningCowCount.setText("0");
            }
            for (int i = 0; i < milkSummaryArray.length(); i++)
            {
                JSONObject milkSummaryObject = milkSummaryArray.getJSONObject(i);

                // Android's JSONObject.getString returns numbers as text, so a Shift of 1 and of
                // "1" both match; equalsIgnoreCase only matters for letter codes.
                if(milkSummaryObject.has("Shift")&&milkSummaryObject.getString("Shift").equalsIgnoreCase("1"))                {
                   if(milkSummaryObject.has("ItemId")&&milkSummaryObject.getString("ItemId").equalsIgnoreCase("2")) {
                        // Qty is shown exactly as sent: "12.50" stays "12.50", with no rounding.
                        if(milkSummaryObject.has("Qty"))
                            morningCowCount.setText(milkSummaryObject.getString("Qty"));
                   }
                    else if(milkSummaryObject.has("ItemId")&& milkSummaryObject.getString("ItemId").equalsIgnoreCase("1")) {
                        if(milkSummaryObject.has("Qty"))
                            morningBuffCount.setText(milkSummaryObject.getString("Qty"));
                    }
                }
                else if(milkSummaryObject.has("Shift")&&milkSummaryObject.getString("Shift").equalsIgnoreCase("2")) {
                    // Evening rows are read without a Qty check. A row lacking Qty throws, and the
                    // rest of the array is skipped.
                    if(milkSummaryObject.has("ItemId")&&milkSummaryObject.getString("ItemId").equalsIgnoreCase("2")) {
                        eveningCowCount.setText(milkSummaryObject.getString("Qty"));
                    }
                    else if(milkSummaryObject.has("ItemId")&& milkSummaryObject.getString("ItemId").equalsIgnoreCase("1")) {
                        eveningBuffCount.setText(milkSummaryObject.getString("Qty"));
                    }
                }
            }
        } catch (Exception e) {
            // Counts set before the failing row stay on screen, and the rows after it are not
            // read.
            GlobalContext.getInstance().onSuccess(" AddMilkSummaryError=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Letter-coded rows: Shift "M" or "E"; ICode "C" is cow, "B" buffalo and "M" mix. An empty
     * array zeroes the cow and buffalo counts but leaves the mix counts as they were.
     */
    private void applyTodayMilkSummary(final JSONArray milkSummaryArray)
    {
        try {
            if(milkSummaryArray.length()==0) {
                morningCowCount.setText("0");
                morningBuffCount.setText("0");
                eveningBuffCount.setText("0");
                eveningCowCount.setText("0");
            }
            for (int i = 0; i < milkSummaryArray.length(); i++)
            {
                JSONObject milkSummaryObject = milkSummaryArray.getJSONObject(i);

                // Shift "M" means morning while ICode "M" means mix. They are separate keys, so a
                // row with both is the morning mix count.
                if(milkSummaryObject.has("Shift")&&milkSummaryObject.getString("Shift").equalsIgnoreCase("M")) {
                    if(milkSummaryObject.has("ICode")&&milkSummaryObject.getString("ICode").equalsIgnoreCase("C")) {
                        if(milkSummaryObject.has("Qty"))
                        morningCowCount.setText(milkSummaryObject.getString("Qty"));
                   }
                    else if(milkSummaryObject.has("ICode")&& milkSummaryObject.getString("ICode").equalsIgnoreCase("B")) {
                        if(milkSummaryObject.has("Qty"))
                        morningBuffCount.setText(milkSummaryObject.getString("Qty"));
                    }
                    else if(milkSummaryObject.has("ICode")&& milkSummaryObject.getString("ICode").equalsIgnoreCase("M")) {
                        if(milkSummaryObject.has("Qty"))
                            morningMixCount.setText(milkSummaryObject.getString("Qty"));
                    }
                }
                else if(milkSummaryObject.has("Shift")&&milkSummaryObject.getString("Shift").equalsIgnoreCase("E")) {
                    // As in applyMilkSummary, evening rows must carry Qty or the remaining rows
                    // are skipped.
                    if(milkSummaryObject.has("ICode")&&milkSummaryObject.getString("ICode").equalsIgnoreCase("C")) {
                        eveningCowCount.setText(milkSummaryObject.getString("Qty"));
                    }
                    else if(milkSummaryObject.has("ICode")&& milkSummaryObject.getString("ICode").equalsIgnoreCase("B"))  {
                        eveningBuffCount.setText(milkSummaryObject.getString("Qty"));
                    }
                    else if(milkSummaryObject.has("ICode")&& milkSummaryObject.getString("ICode").equalsIgnoreCase("M"))  {
                        eveningMixCount.setText(milkSummaryObject.getString("Qty"));
                    }
                }
            }
        } catch (Exception e) {
            // As in applyMilkSummary, counts written before a failing row stay shown.
            GlobalContext.getInstance().onSuccess(" AddMilkSummaryError =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }
    // Get chart data
    private void loadChartData(int xData, int yData) {
        // Stored before the request, so onClick and drawBarChart use the same selection as the
        // reply being drawn.
        chartPeriod = xData;
        chartValueType = yData;
        try {
            JSONObject reqContainer = new JSONObject();
            // User type 2 sends the values wrapped in RequestData under Xdata and Ydata. Other
            // types send flat p-prefixed keys together with the token.
            if (appContext.getUserType() == 2) {

                JSONObject requestData = new JSONObject();
                // Values go as strings: period 2 is sent as "2".
                requestData.put("Xdata", ""+xData);
                requestData.put("Ydata", ""+yData);
                reqContainer.put("RequestData", requestData);
            } else {
                // pAppType, pLang and pUserType are fixed here. pLang stays "en-US" rather than
                // following getLanguageName as in loadDashboardData.
                reqContainer.put("pAppType", "1");
                reqContainer.put("pLang", "en-US");
                reqContainer.put("pUserType", "2");
                // The token is read from preferences each time a request is built.
                reqContainer.put("pTokenNo", AppPreferences.getStringValue("Token"));
                reqContainer.put("pXData", "" + xData);
                reqContainer.put("pYData", "" + yData);
            }
            sendSecureRequest(reqContainer, "GetChartData", TAG, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject result) {
                    // Any reply without usable data resets the bar chart and blanks the Y label,
                    // since type 0 gives an empty label.
                    if (status) {
                        if (result != null && result.has("Data")) {
                            try
                            {
                                JSONArray resultArray = new JSONArray();
                                JSONObject resultObject = new JSONObject();
                                // In this callback "Data" must be an array, and only its first
                                // element is drawn.
                                resultArray = result.getJSONArray("Data");
                                if (resultArray != null && resultArray.length() > 0) {
                                    resultObject = resultArray.getJSONObject(0);
                                    // showLineChart catches its own parse errors, so a malformed
                                    // element is reported and the chart keeps showing its previous
                                    // data.
                                    showLineChart(resultObject);
                                } else {
                                    barChart.clear();
                                    setYAxisLabel(0);
                                    barChart.invalidate();
                                }
                            }
                            catch (Exception e)
                            {
                                // Reached when Data is not an array or element 0 is not an object.
                                // The chart is left as it was and a retry toast is shown.
                                GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
                                GlobalContext.getInstance().onFailure(e);
                                GlobalContext.showToast("Please try again");
                            }
                        } else {
                            barChart.clear();
                            setYAxisLabel(0);
                            barChart.invalidate();
                        }
                    } else {
                        barChart.clear();
                        setYAxisLabel(0);
                        barChart.invalidate();
                    }
                }

                @Override
                public void onResult(boolean status, JSONObject result) {
                    // Same branching as onSuccess, with showChartSummary drawing the chartSummary
                    // object.
                    if (status) {
                        if (result != null && result.has("Data")) {
                            try
                            {
                                JSONObject resultObject = new JSONObject();
                                // In this callback "Data" must be an object holding chartSummary.
                                resultObject = result.getJSONObject("Data");
                                if (resultObject != null && resultObject.has("chartSummary")) {
                                    showChartSummary(resultObject.getJSONObject("chartSummary"));
                                } else {
                                    barChart.clear();
                                    setYAxisLabel(0);
                                    barChart.invalidate();
                                }
                            }
                            catch (Exception e)
                            {
                                // Reached when Data or chartSummary is not an object. The chart is
                                // left as it was.
                                GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
                                GlobalContext.getInstance().onFailure(e);
                                GlobalContext.showToast("Please try again");
                            }
                        } else {
                            barChart.clear();
                            setYAxisLabel(0);
                            barChart.invalidate();
                        }
                    } else {
                        barChart.clear();
                        setYAxisLabel(0);
                        barChart.invalidate();
                    }
                }
            });
        } catch (Exception e) {
            // A throw while building or sending the request lands here. No callback runs and the
            // chart is not reset.
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }

    }

    /**
     * Parses ChartLineY and ChartLineX into the shared lists and draws them. The lists are cleared
     * first, so a parse error midway leaves them partly filled and nothing is drawn.
     */
    private void showChartSummary(JSONObject responseObject){
        try {
            JSONArray milkSummaryArray;
            JSONObject milkSummaryObject;
            int milkCount;
            float milkrate;
            String rateText = "", legendY = "", legendX = "";

            chartLineY.clear();
            chartLineX.clear();

            // Each section is read only when hasValue accepts its key. A skipped ChartLineY leaves
            // chartLineY empty, so no blue set is drawn.
            if(hasValue(responseObject,"ChartLineY")){
                milkSummaryArray = responseObject.getJSONArray("ChartLineY");
                for (int i = 0; i < milkSummaryArray.length(); i++) {
                    milkSummaryObject = milkSummaryArray.getJSONObject(i);
                    // XData must be an integer string: a day of the month in daily mode, or a
                    // month number 1 to 12 in monthly mode.
                    milkCount = Integer.parseInt(milkSummaryObject.getString("XData"));
                    // YData is read as text so the fraction can be cut off before parsing.
                    rateText = milkSummaryObject.getString("YData");
                    // The fraction is dropped before parsing: "123.75" becomes "123.00", so the
                    // bar shows 123.0. A value without a dot is parsed as it is.
                    if(rateText.contains(".")){
                        // The split is on an escaped dot. "7." gives "7" and becomes "7.00". ".5"
                        // gives an empty first part and becomes ".00", which parses as 0. "-3.2"
                        // becomes -3.0.
                        String[] splitNum= rateText.split("\\.");
                        rateText = splitNum[0]+".00";
                    }
                    milkrate = Float.parseFloat(rateText);
                    // drawBarChart later uses each entry's count to pick the x slot and its rate
                    // as the bar height.
                    chartLineY.add(new Amount(milkCount, milkrate));
                }
            }

            // ChartLineX fills chartLineX the same way; it becomes the yellow set.
            if(hasValue(responseObject,"ChartLineX")){
                milkSummaryArray = responseObject.getJSONArray("ChartLineX");
                for (int i = 0; i < milkSummaryArray.length(); i++) {
                    milkSummaryObject = milkSummaryArray.getJSONObject(i);
                    milkCount = Integer.parseInt(milkSummaryObject.getString("XData"));
                    rateText = milkSummaryObject.getString("YData");
                    if(rateText.contains(".")){
                        String[] splitNum= rateText.split("\\.");
                        rateText = splitNum[0]+".00";
                    }
                    milkrate = Float.parseFloat(rateText);
                    chartLineX.add(new Amount(milkCount, milkrate));
                }
            }

            // The legend texts become dataset labels: LegendLineY names the blue set and
            // LegendLineX the yellow one.
            if(hasValue(responseObject,"LegendLineY")){
                legendY = responseObject.getString("LegendLineY");
            }

            if(hasValue(responseObject,"LegendLineX")){
                legendX = responseObject.getString("LegendLineX");
            }

            // Both middle arguments are 0. The legend texts come from LegendLineY and LegendLineX
            // and are empty when those are absent.
            drawBarChart(chartPeriod,0,0,chartLineY,chartLineX,legendY,legendX);
        }
        catch (Exception e) {
            // A parse error stops before drawBarChart, so the chart keeps its previous data while
            // the shared lists hold only the rows parsed so far.
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Same parsing as showChartSummary. It is used for both the dashboard trend object and the
     * first GetChartData element.
     */
    private void showLineChart(JSONObject responseObject){
        try {
            JSONArray milkSummaryArray;
            JSONObject milkSummaryObject;
            int milkCount;
            float milkrate;
            String rateText = "", legendY = "", legendX = "";

            // Both parsers fill these same lists, so whichever ran last decides what the next draw
            // uses.
            chartLineY.clear();
            chartLineX.clear();

            if(hasValue(responseObject,"ChartLineY")){
                milkSummaryArray = responseObject.getJSONArray("ChartLineY");
                for (int i = 0; i < milkSummaryArray.length(); i++) {
                    milkSummaryObject = milkSummaryArray.getJSONObject(i);
                    // An XData of "05" parses to 5, which later matches the daily label "5". "5.0"
                    // throws NumberFormatException and stops the parse.
                    milkCount = Integer.parseInt(milkSummaryObject.getString("XData"));
                    rateText = milkSummaryObject.getString("YData");
                    // Same truncation: "45.9" is drawn as 45.0.
                    if(rateText.contains(".")){
                        String[] splitNum= rateText.split("\\.");
                        rateText = splitNum[0]+".00";
                    }
                    milkrate = Float.parseFloat(rateText);
                    chartLineY.add(new Amount(milkCount, milkrate));
                }
            }

            if(hasValue(responseObject,"ChartLineX")){
                milkSummaryArray = responseObject.getJSONArray("ChartLineX");
                for (int i = 0; i < milkSummaryArray.length(); i++) {
                    milkSummaryObject = milkSummaryArray.getJSONObject(i);
                    milkCount = Integer.parseInt(milkSummaryObject.getString("XData"));
                    rateText = milkSummaryObject.getString("YData");
                    if(rateText.contains(".")){
                        String[] splitNum= rateText.split("\\.");
                        rateText = splitNum[0]+".00";
                    }
                    milkrate = Float.parseFloat(rateText);
                    chartLineX.add(new Amount(milkCount, milkrate));
                }
            }

            if(hasValue(responseObject,"LegendLineY")){
                legendY = responseObject.getString("LegendLineY");
            }

            if(hasValue(responseObject,"LegendLineX")){
                legendX = responseObject.getString("LegendLineX");
            }

            // The chartPeriod field, not a parameter, picks the axis, so a trend from the
            // dashboard reply is laid out for the current selection.
            drawBarChart(chartPeriod,0,0,chartLineY,chartLineX,legendY,legendX);
        }
        catch (Exception e) {
            // As in showChartSummary, nothing is drawn after a parse error.
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Daily quantity; this only sets the fields and sends no request.
     */
    private void resetChartSelection() {
        chartPeriod = 1;
        chartValueType = 1;
    }

    /**
     * All seven views share this fragment as their listener and are told apart in onClick. Calling
     * this again, as onDataLoaded does, replaces the same listener.
     */
    private void setClickListeners() {
        filterTopLayout.setOnClickListener(this);
        filterBottomLayout.setOnClickListener(this);

        popupContainer.setOnClickListener(this);
        popupAmount.setOnClickListener(this);
        popupQty.setOnClickListener(this);
        popupDaily.setOnClickListener(this);
        popupMonthly.setOnClickListener(this);
    }

    /**
     * Fills the headings and popup options through setLocalizedText, one key each. It runs from
     * onCreateView and again from onDataLoaded.
     */
    private void setLocalizedLabels() {
        setLocalizedText(titleText, "todaycollectionlabel");
        setLocalizedText(memberText, "farmers");
        // "(%)" is appended to the localized text, so setLocalizedText must run first.
        memberText.setText(memberText.getText() +"(%)");
        setLocalizedText(editsText, "edits");
        setLocalizedText(milkProcurementTrend, "milk_proc_trend");
        setLocalizedText(popupAmount, "amount");
        setLocalizedText(popupQty, "quantity");
        setLocalizedText(popupDaily, "daily");
        setLocalizedText(popupMonthly, "monthly");

        // Read fresh on each call, so the name follows whatever "society" holds in preferences at
        // that moment.
        societyName.setText(AppPreferences.getStringValue("society"));
    }

    // Writes the label one character per line so it reads vertically
    private void setYAxisLabel(int type) {
        // Type 1 gives "Qty", type 2 "Amount", and any other type an empty label. For example
        // "Qty" becomes "Q\nt\ny\n".
        String label = "";
        if (type == 2) {
            label = "Amount";
        } else if (type == 1) {
            label = "Qty";
        }

        String labelText = "";
        // Each character is followed by a newline, so "Amount" becomes six one-letter lines plus a
        // trailing newline.
        for (int i = 0; i < label.length(); i++) {
            labelText += label.charAt(i) + "\n";
        }

        // Only this view changes; the chart's own axes are not relabelled.
        yAxisLabel.setText(labelText);
    }

    /**
     * Sends GetDashBoardData. A reply through onSuccess goes to handleDashboardSummary. A reply
     * through onResult goes to handleDashboardData, which then sends the chart request.
     */
    private void loadDashboardData() {
        // Get Dashboard values
        try {
            JSONObject reqContainer = new JSONObject();
            // User type 2 sends an empty request object.
            if (GlobalContext.getInstance().getUserType() != 2) {

                // The dashboard request always asks for daily quantity (pXdata and pYdata "1"),
                // whatever the current chart selection, and sends the language from
                // getLanguageName.
                reqContainer.put("pLang", getLanguageName());
                reqContainer.put("pUserType", "2");
                reqContainer.put("pXdata", "1");
                reqContainer.put("pYdata", "1");
                reqContainer.put("pTokenNo", AppPreferences.getStringValue("Token"));
            }

            sendSecureRequest(reqContainer, "GetDashBoardData", TAG, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject result) {
                    // onSuccess passes the array-shaped reply to handleDashboardSummary; onResult
                    // passes the object-shaped reply to handleDashboardData.
                    if (status) {
                        handleDashboardSummary(result);
                    } else {
                        // On failure every count and edit field shows "0".
                        // drawPieChartFromJson(null) ends with an empty pie and "P:0" / "N:0".
                        morningEdits.setText("0");
                        eveningEdits.setText("0");
                        morningBuffCount.setText("0");
                        morningCowCount.setText("0");
                        eveningCowCount.setText("0");
                        eveningBuffCount.setText("0");
                        eveningMixCount.setText("0");
                        morningMixCount.setText("0");
                        drawPieChartFromJson(null);
                    }
                }

                @Override
                public void onResult(boolean status, JSONObject result) {
                    if (status) {
                        handleDashboardData(result);
                    } else {
                        // This path does not reset the mix counts.
                        morningEdits.setText("0");
                        eveningEdits.setText("0");
                        morningBuffCount.setText("0");
                        morningCowCount.setText("0");
                        eveningCowCount.setText("0");
                        eveningBuffCount.setText("0");
                        // With total "0", drawPieChart takes the zero branch, clears the pie and
                        // shows "P:0" / "N:0".
                        drawPieChart("0", "0", "0");
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when building or sending the request throws; the counts on screen stay
            // as they were.
            GlobalContext.getInstance().onSuccess(" Error Dashboard=","" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }


    /**
     * Draws amountList1 in blue labelled legendY and amountList2 in yellow labelled legendX. period
     * picks the axis: 2 is monthly and 1 is the last 25 days. Any other value leaves both labels
     * and values empty. y1 and y2 are not read.
     */
    private void drawBarChart(int period, int y1, int y2, ArrayList<Amount> amountList1, ArrayList<Amount> amountList2,String legendY,String legendX) {

        // Uses the field rather than a parameter, so chartValueType must already match the data.
        setYAxisLabel(chartValueType);
        // The same styling is reapplied on every draw. Only the axis labels and bars built below
        // change between calls.
        barChart.setDrawGridBackground(true);
        barChart.setDescription("");
        barChart.setDrawBorders(false);

        barChart.getAxisLeft().setDrawAxisLine(true);
        barChart.getAxisLeft().setDrawGridLines(true);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawGridLines(false);

        barChart.getXAxis().setDrawAxisLine(true);
        barChart.getXAxis().setDrawGridLines(false);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        // Color.parseColor throws IllegalArgumentException for text it cannot read. Any throw here
        // escapes to the caller's catch, and nothing is drawn.
        l.setTextColor(Color.parseColor(getActivity().getResources().getString(R.color.dbDarkTextColor)));
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis axis) {
                // Y labels always have two decimals: 12.5 shows as "12.50".
                DecimalFormat mFormat = new DecimalFormat("0.00");
                mFormat.setMaximumFractionDigits(2);
                return mFormat.format(value);
            }
        });

        yAxis.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));

        // Only the left axis shows values; the right one already had its line and grid turned off
        // above.
        barChart.getAxisRight().setEnabled(false);
        barChart.setBackgroundColor(Color.parseColor(getString(R.color.dbBoxColor)));
        // Scaling is on but pinch zoom is off, so the x and y axes zoom separately.
        barChart.setScaleEnabled(true);
        barChart.setPinchZoom(false);


        // mList holds month names for the monthly axis and xList becomes the x labels. valsLine1
        // and valsLine2 hold the blue and yellow bars.
        ArrayList<String> mList = new ArrayList<String>();
        ArrayList<String> xList = new ArrayList<String>();
        ArrayList<BarEntry> valsLine1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> valsLine2 = new ArrayList<BarEntry>();

        // Only periods 2 and 1 build an axis. Any other value reaches the dataset code with empty
        // label and bar lists.
        if (period == 2) {
            // Index i holds month i + 1, so count 1 maps to "Jan" through mList.get(count - 1).
            mList.add("Jan");
            mList.add("Feb");
            mList.add("Mar");
            mList.add("Apr");
            mList.add("May");
            mList.add("Jun");
            mList.add("Jul");
            mList.add("Aug");
            mList.add("Sep");
            mList.add("Oct");
            mList.add("Nov");
            mList.add("Dec");

            // X labels are month names in order of first appearance, amountList1 before
            // amountList2, and a month in both lists appears once. For example counts 3, 1 and
            // then 1, 4 give Mar, Jan, Apr.
            for (int i = 0; i < amountList1.size(); i++) {
                try {
                    // The count goes through its text form, so it must print as a plain integer
                    // for parseInt to accept it.
                    String iString = "" + amountList1.get(i).count;
                    int iTemp = Integer.parseInt(iString);
                    // Only counts 1 to 12 map to a name. Any other count throws here, is logged,
                    // and that entry is skipped.
                    String valueX = mList.get(iTemp - 1);

                    if (!xList.contains(valueX)) {
                        xList.add(valueX);
                    }
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                }
            }

            for (int i = 0; i < amountList2.size(); i++) {
                try {
                    String iString = "" + amountList2.get(i).count;
                    int iTemp = Integer.parseInt(iString);
                    String valueX = mList.get(iTemp - 1);

                    if (!xList.contains(valueX)) {
                        xList.add(valueX);
                    }
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                }
            }

            valsLine1.clear();
            valsLine2.clear();

            // These loops repeat the lookup without a try. An out-of-range month here escapes to
            // the caller's catch, and nothing is drawn.
            for (int i = 0; i < amountList1.size(); i++) {
                // Continuing the example, with xList Mar, Jan, Apr an entry with count 1 becomes a
                // bar at x 1 whose height is its rate. Two entries for one month both land at that
                // x.
                Amount tempAmount = amountList1.get(i);
                String iString = "" + tempAmount.count;
                int iTemp = Integer.parseInt(iString);
                String valueX = mList.get(iTemp - 1);

                // Every month that reaches this point was added to xList by the first pass.
                if (xList.contains(valueX)) {
                    // The x position is the month's index in xList, not its number.
                    valsLine1.add(new BarEntry(tempAmount.rate, xList.indexOf(valueX)));
                }
            }

            // Yellow bars use the same month slots, so a month in both lists gets a blue and a
            // yellow bar at one x.
            for (int i = 0; i < amountList2.size(); i++) {
                Amount tempAmount = amountList2.get(i);
                String iString = "" + tempAmount.count;
                int iTemp = Integer.parseInt(iString);
                String valueX = mList.get(iTemp - 1);

                if (xList.contains(valueX)) {
                    valsLine2.add(new BarEntry(tempAmount.rate, xList.indexOf(valueX)));
                }
            }

        } else if (period == 1) {
            // A calendar in the device time zone and locale; only its day and month fields are
            // read below.
            Calendar calendarCurrent = new GregorianCalendar();
            // AssetUtils.cachedData must hold a server date from an earlier dashboard reply. The
            // daily axis is anchored there, not on the device clock.
            calendarCurrent.setTime(new Date(AssetUtils.cachedData));
            barChart.animateY(1000);

            // Build the last 25 days, walking back from the server date
            int givenDayOfMonth = calendarCurrent.get(Calendar.DAY_OF_MONTH);
            // xList is still empty here. Day labels are added newest first and reversed after the
            // loop.
            xList.clear();
            // Example: with a server day of 3 in March of a non-leap year, the labels run 3, 2, 1,
            // 28, 27 and on down to 7, twenty-five in all. After reversal they run 7 through 28,
            // then 1, 2, 3.
            for (int iCount = 0; iCount < 25; iCount++) {
                xList.add(""+givenDayOfMonth);
                // Every day gets a zero placeholder, so days without data still take a slot.
                valsLine1.add(new BarEntry(0, iCount));
                valsLine2.add(new BarEntry(0, iCount));

                // From day 1 the walk continues at the last day of the previous month: 3, 2, 1,
                // then 28 or 29 when that month is February. Only the month length is read, so the
                // year stays unchanged when stepping from January to December, which always has 31
                // days.
                if (givenDayOfMonth == 1) {
                    int month = calendarCurrent.get(Calendar.MONTH);
                    if (month == 0) {
                        month = 11;
                    } else {
                        month -= 1;
                    }

                    // The calendar still holds the server's day, and that day is at most 25
                    // whenever day 1 is reached within 25 steps, so setting any month cannot roll
                    // into the next. From 28 or more the walk never reaches 1 again, so this runs
                    // at most once.
                    calendarCurrent.set(Calendar.MONTH, month);
                    givenDayOfMonth = calendarCurrent.getActualMaximum(Calendar.DAY_OF_MONTH);
                } else {
                    givenDayOfMonth = (givenDayOfMonth - 1);
                }
            }

            // After reversal the oldest day comes first. 25 days are fewer than the 28 of the
            // shortest month, so each day number appears once and indexOf finds a single slot.
            Collections.reverse(xList);
            // When several entries share a day number, the later one overwrites the earlier bar
            // value.
            for (int i = 0; i < amountList1.size(); i++) {
                Amount tempAmount = amountList1.get(i);
                String iString = "" + tempAmount.count;
                // Matching is by text: count 5 matches the label "5". Counts outside the 25-day
                // window are dropped.
                int xIndex = xList.indexOf(iString);

                if (xIndex >= 0) {
                    BarEntry entryItem = valsLine1.get(xIndex);
                    // This replaces the zero placeholder built during the walk.
                    entryItem.setVal(tempAmount.rate);
                    entryItem.setXIndex(xIndex);
                }
            }

            for (int i = 0; i < amountList2.size(); i++) {
                Amount tempAmount = amountList2.get(i);
                String iString = "" + tempAmount.count;
                int xIndex = xList.indexOf(iString);

                if (xIndex >= 0) {
                    BarEntry entryItem = valsLine2.get(xIndex);
                    entryItem.setVal(tempAmount.rate);
                    entryItem.setXIndex(xIndex);
                }
            }

        }

        // Yellow comes from amountList2 and is added first. A list with no entries gets no
        // dataset.
        DataSet<BarEntry> set_yellow = new BarDataSet(valsLine2,legendX);
        set_yellow.setColor(Color.parseColor(getString(R.color.graph_yellow)));
        DataSet<BarEntry> set_blue = new BarDataSet(valsLine1,legendY);
        set_blue.setColor(Color.parseColor(getString(R.color.graph_blue)));

        ArrayList dataSets = new ArrayList<>();
        if(amountList2.size()!=0)
        {
            dataSets.add(set_yellow);
        }
        if(amountList1.size()!=0)
        {
            dataSets.add(set_blue);
        }

        BarData chartData = new BarData(xList, dataSets);
        // Bar value labels are drawn transparent, so only bar heights and axis labels are visible.
        chartData.setValueTextColor(Color.TRANSPARENT);
        // With both lists empty the data is set to null and the Y label is blanked, even though
        // chartData was built above.
        if(amountList2.size() <= 0 && amountList1.size() <= 0)
        {
            chartData = null;
            barChart.clear();
            setYAxisLabel(0);
        }
        Legend l1 = barChart.getLegend();
        // This overrides RIGHT_OF_CHART_CENTER, which was set earlier on the same legend.
        l1.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l1.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
        l1.setXEntrySpace(7f);
        l1.setYEntrySpace(5f);

        // animateY replays a one-second rise of the bars on every draw.
        barChart.animateY(1000);
        // Highlighting by tap and by drag is off, so touching the chart never marks a bar.
        barChart.setHighlightPerDragEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        // In the empty case this sets null right after clear(), leaving the chart with no data.
        barChart.setData(chartData);
        barChart.invalidate();
    }

    /**
     * popupId 1 toggles the top popup and 2 the bottom one. Opening one closes the other, so at
     * most one is visible. Any other id closes everything, including the container.
     */
    private void setPopupVisibility(int popupId) {
        switch (popupId) {
            case 1:
                // The other popup is hidden first. Switching from the bottom filter to the top one
                // leaves only the top popup and the container visible.
                popupBottomLayout.setVisibility(View.GONE);
                if (popupTopLayout.getVisibility() == View.VISIBLE) {
                    popupTopLayout.setVisibility(View.GONE);
                    popupContainer.setVisibility(View.GONE);
                } else {
                    popupContainer.setVisibility(View.VISIBLE);
                    popupTopLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                popupTopLayout.setVisibility(View.GONE);
                if (popupBottomLayout.getVisibility() == View.VISIBLE) {
                    popupBottomLayout.setVisibility(View.GONE);
                    popupContainer.setVisibility(View.GONE);
                } else {
                    popupContainer.setVisibility(View.VISIBLE);
                    popupBottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Id 3 is what onClick and onLoadFinished pass to close everything.
                popupBottomLayout.setVisibility(View.GONE);
                popupTopLayout.setVisibility(View.GONE);
                popupContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and sends no request, so the next chart load or option click starts
        // from daily quantity.
        resetChartSelection();
        if(!firstLoad)
        {
            firstLoad=true;
        }
        // A static flag on MainActivity, set to true on every resume of this fragment.
        MainActivity.isVisible=true;
    }

    /**
     * Percentage of procuring farmers: 30 of 120 gives 25.0 and 75.0, shown as "P:25" and "N:75".
     * A total of "0" skips the division, and null or unparsable input falls to 0 and 0.
     */
    public void drawPieChart(String procureFarmer,String  nonProcureFarmer,String totalFarmer) {
        try
        {
            // Only the exact text "0" avoids the division here.
            if(totalFarmer.equalsIgnoreCase("0"))
            {
                procurePercent=0f;
                nonProcurePercent=0f;

            }
            else
            {
                // Float division: 1 of 3 gives about 33.33 and 66.67, shown as "P:33" and "N:67".
                procurePercent=((Float.parseFloat(procureFarmer)*100)/Float.parseFloat(totalFarmer));
                nonProcurePercent=100-procurePercent;
            }
        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            procurePercent=0f;
            nonProcurePercent=0f;

        }

        // The chart setup is repeated on each call before any data is set.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDescriptionColor(Color.parseColor(getString(R.color.headerColor)));

        pieChart.setDrawHoleEnabled(true);
        // Hole and transparent-circle radii are percentages of the pie radius, so the hole stays
        // small.
        pieChart.setHoleRadius(7);
        pieChart.setTransparentCircleRadius(10);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawSliceText(false);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        // "P" and "N" label the slices and also prefix procureText and nonProcureText.
        String[] xData = {"P","N"};

        try {
            ArrayList<Entry> yValue = new ArrayList<>();
            PieDataSet dataSet;

            // Entry indexes 0 and 1 pair with xData and with the colors below in the same order: P
            // is yellow and N blue.
            yValue.add(new Entry(procurePercent, 0));
            yValue.add(new Entry(nonProcurePercent, 1));

            // When totalFarmer is null the percentages are already 0, so the zero check below
            // clears the pie anyway.
            if (totalFarmer != null) {
                dataSet = new PieDataSet(yValue, "");
            } else {
                pieChart.setData(null);
                pieChart.clear();
                dataSet = new PieDataSet(null, "");
            }

            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor(getString(R.color.graph_yellow)));
            colors.add(Color.parseColor(getString(R.color.graph_blue)));
            dataSet.setColors(colors);

            PieData chartData = new PieData(xData, dataSet);

            chartData.setValueFormatter(new PercentFormatter());
            chartData.setValueTextColor(Color.TRANSPARENT);

            pieChart.setData(chartData);
            pieChart.setHighlightPerTapEnabled(false);

            // This text shows once the chart is cleared in the zero case below.
            pieChart.setNoDataText("No Data");
            pieChart.invalidate();

            // Both 0 means no farmers or a failed parse. The data just set is removed again and
            // the labels show 0.
            if (procurePercent == 0 && nonProcurePercent==0) {
                pieChart.setData(null);
                pieChart.clear();
                pieChart.invalidate();
                procureText.setText(xData[0] + ":0");
                nonProcureText.setText(xData[1] + ":0");

            }else {
                // Math.round rounds halves up: 12.5 shows as 13 and 87.5 as 88, so the two labels
                // can add up to 101.
                procureText.setText(xData[0] + ":" + Math.round(procurePercent));
                nonProcureText.setText(xData[1] + ":" + Math.round(nonProcurePercent));
            }
        } catch (Exception e) {
            // Reached when the chart setup fails. The pie is emptied and both labels show 0, while
            // procurePercent and nonProcurePercent keep their computed values.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            pieChart.setData(null);
            pieChart.clear();
            pieChart.invalidate();
            procureText.setText(xData[0] + ":0");
            nonProcureText.setText(xData[1] + ":0");
        }
    }

    /**
     * Same as drawPieChart, but TotalFarmer and Procurefarmer (lower-case f) come from a JSON row.
     * A null jobj throws in the first try and ends as an empty pie with "P:0" / "N:0".
     */
    public void drawPieChartFromJson(JSONObject jobj) {
        try
        {
            if(jobj.getString("TotalFarmer").equalsIgnoreCase("0"))
            {
                procurePercent=0f;
                nonProcurePercent=0f;

            }
            else
            {
                // For Procurefarmer "45" and TotalFarmer "60": 45 * 100 / 60 = 75.0, so the labels
                // show "P:75" and "N:25".
                procurePercent=((Float.parseFloat(jobj.getString("Procurefarmer"))*100)/Float.parseFloat(jobj.getString("TotalFarmer")));
                nonProcurePercent=100-procurePercent;
            }
        }catch (JSONException  e) {
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            procurePercent=0f;
            nonProcurePercent=0f;

        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            procurePercent=0f;
            nonProcurePercent=0f;

        }

        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setDescriptionColor(Color.parseColor(getString(R.color.headerColor)));

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(7);
        pieChart.setTransparentCircleRadius(10);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawSliceText(false);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextColor(Color.parseColor(getString(R.color.dbDarkTextColor)));
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        String[] xData = {"P", "N"};

        try {
            ArrayList<Entry> yValue = new ArrayList<>();
            PieDataSet dataSet;

            yValue.add(new Entry(procurePercent, 0));
            yValue.add(new Entry(nonProcurePercent, 1));

            // A null jobj was already caught above with both percentages set to 0, so the zero
            // check below clears the pie either way.
            if (jobj != null) {
                dataSet = new PieDataSet(yValue, "");
            } else {
                pieChart.setData(null);
                pieChart.clear();
                dataSet = new PieDataSet(null, "");
            }

            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor(getString(R.color.graph_yellow)));
            colors.add(Color.parseColor(getString(R.color.graph_blue)));
            dataSet.setColors(colors);

            PieData chartData = new PieData(xData, dataSet);
            chartData.setValueFormatter(new PercentFormatter());
            chartData.setValueTextColor(Color.TRANSPARENT);

            pieChart.setData(chartData);
            pieChart.setHighlightPerTapEnabled(false);

            pieChart.setNoDataText("No Data");
            pieChart.invalidate();

            if (procurePercent == 0 && nonProcurePercent==0) {
                pieChart.setData(null);
                pieChart.clear();
                pieChart.invalidate();
                procureText.setText(xData[0] + ":0");
                nonProcureText.setText(xData[1] + ":0");

            }else {
                procureText.setText(xData[0] + ":" + Math.round(procurePercent));
                nonProcureText.setText(xData[1] + ":" + Math.round(nonProcurePercent));
            }
        }
        catch (Exception e){
            // As in drawPieChart, a setup failure leaves an empty pie with 0 labels.
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            pieChart.setData(null);
            pieChart.clear();
            pieChart.invalidate();
            procureText.setText(xData[0] + ":0");
            nonProcureText.setText(xData[1] + ":0");
        }

    }
    /**
     * Shift "1" sets the morning edits and "2" the evening ones. Rows without EditCount are
     * ignored and later rows win. Only an empty array resets both to "0".
     */
    public void applyMilkEdits(final JSONArray milkEditArray)
    {
        try {
            if(milkEditArray.length()==0) {
                morningEdits.setText("0");
                eveningEdits.setText("0");
            }
            for (int i = 0; i < milkEditArray.length(); i++)
            {
                JSONObject milkEditObject = milkEditArray.getJSONObject(i);
                // Separate ifs rather than else-if, yet a row can match only one shift. A row
                // whose Shift is neither "1" nor "2" is skipped.
                if(milkEditObject.has("Shift")&&milkEditObject.getString("Shift").equalsIgnoreCase("1")&&milkEditObject.has("EditCount")) {
                    morningEdits.setText(milkEditObject.getString("EditCount"));
                }
                if(milkEditObject.has("Shift")&&milkEditObject.getString("Shift").equalsIgnoreCase("2")&&milkEditObject.has("EditCount")) {
                    eveningEdits.setText(milkEditObject.getString("EditCount"));
                }
            }
        } catch (Exception e) {
            // A non-object element throws here, keeping the edit counts set before it.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Same as applyMilkEdits, but the shifts are coded "M" and "E".
     */
    public void applyEditSummary(final JSONArray milkEditArray)
    {
        try {
            if(milkEditArray.length()==0) {
                morningEdits.setText("0");
                eveningEdits.setText("0");
            }
            for (int i = 0; i < milkEditArray.length(); i++)
            {
                JSONObject milkEditObject = milkEditArray.getJSONObject(i);
                // Codes compare ignoring case, so "m" and "e" also match.
                if(milkEditObject.has("Shift")&&milkEditObject.getString("Shift").equalsIgnoreCase("M")&&milkEditObject.has("EditCount")) {
                    morningEdits.setText(milkEditObject.getString("EditCount"));
                }
                if(milkEditObject.has("Shift")&&milkEditObject.getString("Shift").equalsIgnoreCase("E")&&milkEditObject.has("EditCount")) {
                    eveningEdits.setText(milkEditObject.getString("EditCount"));
                }
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error =", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // Closes any open filter popup before the dialog is shown.
        setPopupVisibility(3);
        // A new dialog is built on each call and closed by its own runnable one second later.
        final LoadingDialog loadingDialog=new LoadingDialog(getActivity(),"Shift changing..");
        loadingDialog.show();
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        };
        // new Handler() without arguments throws RuntimeException when the calling thread has no
        // Looper.
        Handler pdCanceller = new Handler();
        // The dialog closes after 1 s, on a Handler bound to the calling thread's Looper.
        pdCanceller.postDelayed(progressRunnable, 1000);
    }

    /**
     * "C-B" shows the cow and buffalo rows and hides mix; any other value shows only mix. milkType
     * must not be null.
     */
    void setMilkTypeVisibility(String milkType) {
        // equals is case-sensitive, so "c-b" or " C-B" shows the mix rows.
        if(milkType.equals("C-B")) {
            buffLayout.setVisibility(View.VISIBLE);
            cowLayout.setVisibility(View.VISIBLE);
            cowMorningLayout.setVisibility(View.VISIBLE);
            buffMorningLayout.setVisibility(View.VISIBLE);
            cowEveningLayout.setVisibility(View.VISIBLE);
            buffEveningLayout.setVisibility(View.VISIBLE);

            mixLayout.setVisibility(View.GONE);
            mixMorningLayout.setVisibility(View.GONE);
            mixEveningLayout.setVisibility(View.GONE);
        }
        else {
            mixLayout.setVisibility(View.VISIBLE);
            mixMorningLayout.setVisibility(View.VISIBLE);
            mixEveningLayout.setVisibility(View.VISIBLE);

            buffLayout.setVisibility(View.GONE);
            cowLayout.setVisibility(View.GONE);
            cowMorningLayout.setVisibility(View.GONE);
            buffMorningLayout.setVisibility(View.GONE);
            cowEveningLayout.setVisibility(View.GONE);
            buffEveningLayout.setVisibility(View.GONE);
        }
    }
    // Stores 1 April of the current year, or of the previous year before May, as "mindate"
    public void saveMinDate(String currentDate)
    {
        try {

            Calendar cal = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, so an out-of-range day, such as 31 in a
            // 30-day month, rolls into the next month instead of failing.
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // The text must be dd-MMM-yyyy, with month abbreviations of the default locale. A
            // parse failure is logged, and "mindate" keeps its previous value.
            Date date = inputFormat.parse(currentDate);

            cal.setTime(date);
            int month = cal.get(Calendar.MONTH) + 1;

            int year = cal.get(Calendar.YEAR);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // The month is 1-based here, so January through April count back a year.
            if (month < 5) year--;

            // For a date in April of year Y this stores "01-Apr-" + (Y - 1); for one in May it
            // stores "01-Apr-" + Y.
            String oneApril = "01-Apr-" + year;

            // The stored text always uses the English abbreviation "Apr", whatever locale parsed
            // the input.
            AppPreferences.putStringValue("mindate",oneApril);
        }
        catch (ParseException e) {
        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
        GlobalContext.getInstance().onFailure(e);
    }
}
    @Override
    public void onDataLoaded(Society society) {
        // Only the milk type is taken from society here. The counts are reset first and the new
        // request is sent last.
        super.onDataLoaded(society);
        // Clears the previous society's counts before the new request replies.
        morningEdits.setText("0");
        eveningEdits.setText("0");
        morningBuffCount.setText("0");
        morningCowCount.setText("0");
        eveningCowCount.setText("0");
        eveningBuffCount.setText("0");
        eveningMixCount.setText("0");
        morningMixCount.setText("0");

        // Milk-type rows are switched only for user type 1, and only when isSupported is false.
        if (!GlobalContext.getInstance().isSupported()) {
            if(appContext.getUserType()==1) {
                // society.getMilkType() must not be null, since setMilkTypeVisibility calls equals
                // on it.
                setMilkTypeVisibility(society.getMilkType());
            }
        }

        // Labels and listeners are applied again, which refreshes the society name from
        // preferences.
        setLocalizedLabels();
        setClickListeners();
        // This sends another dashboard request after the one sent from onCreateView.
        loadDashboardData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the base call is not used; this screen inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // No parent is passed, so the root layout params from the XML are ignored.
        View rootView = inflater.inflate(R.layout.dashboard2, null);
        // Each new view resets firstLoad, so the next onResume sets it again.
        this.firstLoad=false;

        // Later code uses these fields without null checks, so the layout must contain every id
        // looked up here.
        buffLayout = (LinearLayout) rootView.findViewById(R.id.lvBuff);
        cowLayout = (LinearLayout) rootView.findViewById(R.id.lvCow);
        mixLayout = (LinearLayout) rootView.findViewById(R.id.lvMix);
        cowMorningLayout = (LinearLayout) rootView.findViewById(R.id.lvCowMorning);
        buffMorningLayout = (LinearLayout) rootView.findViewById(R.id.lvBuffMorning);
        mixMorningLayout = (LinearLayout) rootView.findViewById(R.id.lvMixMorning);
        cowEveningLayout = (LinearLayout) rootView.findViewById(R.id.lvCowEvening);
        buffEveningLayout = (LinearLayout) rootView.findViewById(R.id.lvBuffEvening);
        mixEveningLayout = (LinearLayout) rootView.findViewById(R.id.lvMixEvening);

        // Milk-type rows are switched from preferences here and from the society in onDataLoaded,
        // under the same isSupported and user-type checks.
        if (!GlobalContext.getInstance().isSupported()) {
            if(appContext.getUserType()==1) {
                // Until a society loads, the stored preference is used, defaulting to "C-B".
                setMilkTypeVisibility(AppPreferences.getStringOrDefault("pref_milk_type","C-B"));
            }
        }

        // These must exist before loadDashboardData below, since its reply writes into them.
        chartLineY = new ArrayList<Amount>();
        chartLineX = new ArrayList<Amount>();

        TableRow tRow = (TableRow) rootView.findViewById(R.id.trGraph);

        FrameLayout scroll = (FrameLayout) rootView.findViewById(R.id.flGraph);


        morningCowCount = (AppText) rootView.findViewById(R.id.tvMC);
        morningBuffCount = (AppText) rootView.findViewById(R.id.tvMB);
        eveningCowCount = (AppText) rootView.findViewById(R.id.tvEC);
        eveningBuffCount = (AppText) rootView.findViewById(R.id.tvEB);
        eveningMixCount = (AppText) rootView.findViewById(R.id.tvEM);
        morningMixCount = (AppText) rootView.findViewById(R.id.tvMM);

        societyName = (AppText) rootView.findViewById(R.id.tvSociety);

        cowLabel = (AppText) rootView.findViewById(R.id.tvCow);
        buffLabel = (AppText) rootView.findViewById(R.id.tvBuff);
        mixLabel = (AppText) rootView.findViewById(R.id.tvMix);

        // The cow, buffalo and mix labels are localized only here, not by setLocalizedLabels.
        setLocalizedText(cowLabel, "cow");
        setLocalizedText(buffLabel, "buffaloshortlabel");
        setLocalizedText(mixLabel, "mix");
        // Label for edits
        eveningEdits = (AppText) rootView.findViewById(R.id.tvEditsEvening);
        morningEdits = (AppText) rootView.findViewById(R.id.tvEditsMorning);

        titleText = (AppText) rootView.findViewById(R.id.tvTitleMain);
        // Bold and size 20 are set here; setLocalizedLabels later gives the title its text.
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextSize(20);

        // Label for liter
        eveningBuffLiter = (AppText) rootView.findViewById(R.id.tvEBLtr);
        eveningCowLiter = (AppText) rootView.findViewById(R.id.tvECLtr);
        morningBuffLiter = (AppText) rootView.findViewById(R.id.tvMBLtr);
        morningCowLiter = (AppText) rootView.findViewById(R.id.tvMCLtr);
        morningMixLiter = (AppText) rootView.findViewById(R.id.tvMMLtr);
        eveningMixLiter = (AppText) rootView.findViewById(R.id.tvEMLtr);

        // All six liter labels share the "liter" key.
        setLocalizedText(eveningBuffLiter, "liter");
        setLocalizedText(eveningCowLiter, "liter");
        setLocalizedText(morningBuffLiter, "liter");
        setLocalizedText(morningCowLiter, "liter");
        setLocalizedText(morningMixLiter, "liter");
        setLocalizedText(eveningMixLiter, "liter");

        pieChart = (PieChart) rootView.findViewById(R.id.piChart);
        barChart = (BarChart) rootView.findViewById(R.id.lineChart);

        // The popups and filters are found before setClickListeners runs below, which needs all
        // seven clickable views.
        popupTopLayout = (RelativeLayout) rootView.findViewById(R.id.popupTop);
        popupBottomLayout = (RelativeLayout) rootView.findViewById(R.id.popupBottom);
        popupContainer = (RelativeLayout) rootView.findViewById(R.id.popupContainer);
        filterTopLayout = (RelativeLayout) rootView.findViewById(R.id.filterTop);
        filterBottomLayout = (RelativeLayout) rootView.findViewById(R.id.filterBottom);

        yAxisLabel = (AppText) rootView.findViewById(R.id.tvDB_YLabel);
        popupAmount = (AppText) rootView.findViewById(R.id.tvpupAmount);
        popupQty = (AppText) rootView.findViewById(R.id.tvpupQty);
        popupDaily = (AppText) rootView.findViewById(R.id.tvpupDaily);
        popupMonthly = (AppText) rootView.findViewById(R.id.tvpupMonthly);

        memberText = (AppText) rootView.findViewById(R.id.tvDB_MemberText);
        // OR-ing in the underline flag keeps the paint flags already set.
        memberText.setPaintFlags(memberText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        editsText = (AppText) rootView.findViewById(R.id.tvDB_SocietyText);
        editsText.setPaintFlags(editsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        milkProcurementTrend = (AppText) rootView.findViewById(R.id.tvDB_MPT);
        milkProcurementTrend.setPaintFlags(milkProcurementTrend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        procureText = (AppText) rootView.findViewById(R.id.tvDB_MaleText);
        nonProcureText = (AppText) rootView.findViewById(R.id.tvDB_FemaleText);

        // Read straight from the "VDCSApp" preferences file, not through AppPreferences. A missing
        // LanguageId gives "" and the default styling.
        String languageId = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE).getString("LanguageId", "");
        // Language id "2" enlarges and bolds only the cow and buffalo counts.
        if(languageId.equalsIgnoreCase("2")){
            morningCowCount.setTextSize(20);
            morningCowCount.setTypeface(Typeface.DEFAULT_BOLD);
            eveningCowCount.setTextSize(20);
            eveningCowCount.setTypeface(Typeface.DEFAULT_BOLD);
            morningBuffCount.setTextSize(20);
            morningBuffCount.setTypeface(Typeface.DEFAULT_BOLD);
            eveningBuffCount.setTextSize(20);
            eveningBuffCount.setTypeface(Typeface.DEFAULT_BOLD);

            // Only these four counts get the app font; the mix counts keep their default styling.
            GlobalContext.setAppTextFont(getActivity(),morningCowCount);
            GlobalContext.setAppTextFont(getActivity(),eveningCowCount);
            GlobalContext.setAppTextFont(getActivity(),morningBuffCount);
            GlobalContext.setAppTextFont(getActivity(),eveningBuffCount);
        }

        // This runs after every view is found, since labels, listeners and request replies all
        // write to them.
        setLocalizedLabels();
        setClickListeners();

        // The request goes out before the view is returned, so its reply writes into the views
        // found above.
        loadDashboardData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views not listed here do nothing.
        switch (v.getId()) {
            case R.id.filterTop:
                setPopupVisibility(1);
                break;
            case R.id.filterBottom:
                setPopupVisibility(2);
                break;
            case R.id.popupContainer:
                // Tapping the dimmed container closes whichever popup is open.
                setPopupVisibility(3);
                break;

            case R.id.tvpupAmount:
                setPopupVisibility(3);
                // Each option closes the popup and changes one chart dimension, then reloads with
                // the other dimension kept.
                chartValueType = 2;
                // loadChartData stores the two values back into the fields before sending.
                loadChartData(chartPeriod, chartValueType);
                break;
            case R.id.tvpupQty:
                setPopupVisibility(3);
                chartValueType = 1;
                loadChartData(chartPeriod, chartValueType);
                break;
            case R.id.tvpupDaily:
                setPopupVisibility(3);
                chartPeriod = 1;
                loadChartData(chartPeriod, chartValueType);
                break;
            case R.id.tvpupMonthly:
                setPopupVisibility(3);
                // For example, from daily amount (1, 2) this sends (2, 2).
                chartPeriod = 2;
                loadChartData(chartPeriod, chartValueType);
                break;
        }
    }
}
