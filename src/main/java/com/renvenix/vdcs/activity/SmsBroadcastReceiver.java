/*
 * Collects an incoming SMS from its PDUs, joining multi-part bodies into one message. When the
 * sender address contains a fixed tag and an Act_AuthenticateAccount instance is available, it
 * keeps every digit of the body and passes the result to setOtpFromSms.
 */
package com.renvenix.vdcs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        SmsMessage[] bulkSms = null;
        String strMessageTemp = "", sender = "", message = "";
        if (bundle != null) {
            // Each element of "pdus" is one raw PDU; a long SMS arrives as several parts.
            Object[] pdus = (Object[]) bundle.get("pdus");
            bulkSms = new SmsMessage[pdus.length];

            for (int i = 0; i < bulkSms.length; i++) {
                bulkSms[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                // Bodies are joined in order, and sender keeps the address of the last part.
                message += bulkSms[i].getMessageBody().toString();
                sender = bulkSms[i].getOriginatingAddress();
                strMessageTemp += "SMS From: " + sender + "\n";
                strMessageTemp += message + "\n";
            }

            // A message from any other sender is ignored.
            if (sender.contains("ACMECO")) {
                Act_AuthenticateAccount obj = Act_AuthenticateAccount.getInstance();
                // If getInstance returns null, the code is dropped.
                if (obj != null) {
                    StringBuffer otpBuffer = new StringBuffer();
                    char[] chars = message.toCharArray();
                    // Every digit is kept in order, so other numbers in the text are joined to the
                    // code; for example "code 4821, valid 10 min" gives "482110".
                    for (char c : chars) {
                        if (c >= '0' && c <= '9') {
                            otpBuffer.append(c);
                        }
                    }
                    obj.setOtpFromSms(otpBuffer + "");
                }
            }
        }
    }
}
