/*
 * Reports whether the device can reach the internet over Wi-Fi. It returns false unless Wi-Fi is
 * connected; otherwise it runs a single system ping with a one-second wait. It succeeds only if
 * the ping's summary line shows one reply. The process is started and its output read on the
 * calling thread, so the call lasts until ping finishes.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnolia.healthcare.fragments.intro.menbers.MemberFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkChkUtils {

    private static final String TAG = MemberFragment.class.getSimpleName();

    public static boolean isConnected(Context context) {

        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {

            String url = "google.co.kr";
            // -c 1 sends one echo request, and -W 1 waits at most one second for the reply.
            String command = "ping -c 1 -W 1 " + url;

            boolean isSuccess = false;

            Process process = null;
            try{
                process = Runtime.getRuntime().exec(command);
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String line = null;

                // look for the summary line of the single ping, e.g. "1 packets transmitted, 1 received"
                while ((line=br.readLine()) != null) {
                    if (line.startsWith("1 packets")) {
                        int index = line.indexOf("received");
                        if (index >= 0) {
                            // Reads the character two places before "received": in "1 packets
                            // transmitted, 1 received" that character is the reply count, 1.
                            if (line.substring(index - 2, index - 1).equals("1")) {
                                isSuccess = true;
                            }
                            // Stops at the first summary line found, whatever its count.
                            break;
                        }
                    }
                }

                is.close();

                br.close();

            } catch (IOException e) {
                // An I/O failure leaves the result false.
                e.printStackTrace();
            } finally {
                if (process != null) {
                    // ends the process and closes its input, output and error streams
                    process.destroy();
                }
            }

            return isSuccess;

        } else {
            // Mobile data or no network gives false without pinging.
            return false;
        }
    }
}
