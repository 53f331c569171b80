package draveza.io.unity_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class DravezaService extends Service {
    /**
     * The timer is static, so it is shared by every service instance and replaced on each
     * startTimer call.
     */
    private static Timer timer = new Timer();
    private Context ctx;

    IBinder mBinder = new ServiceBinder();

    int tick = 0;

    class ServiceBinder extends Binder{
        DravezaService getService(){
            return DravezaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * The Handler uses the looper of the creating thread, which for a service is the main thread,
     * so toasts show from there.
     */
    private final Handler toastHandler = new Handler(){
        public void handleMessage(Message msg) {
            tick++;
            Log.d("Tick","Tick = " + tick);
            Toast.makeText(ctx, "tick = " + tick, Toast.LENGTH_SHORT).show();


            // This stops on the tenth message, when the countdown ends, and sends the request.
            if( tick > 9 )   {
                stopTimer();
                sendRequest();
            }
        }
    };



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("unity","Service - onStartCommand");
        // A sticky restart brings a null intent, and the manager's context and data went with the
        // old process, so only a start with the "sec" extra runs a countdown.
        if (intent == null || !intent.hasExtra("sec")) {
            return START_NOT_STICKY;
        }

        ctx = UHServiceManager.Get().GetContext();
        Log.d("unity","Service - onCreate");

        Toast.makeText(ctx, "Start Draveza Service", Toast.LENGTH_SHORT).show();
        int sec = intent.getExtras().getInt("sec");

        // The previous timer is cancelled first so only one timer posts ticks.
        stopTimer();
        startTimer(sec);

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound-only start never runs onStartCommand, so the context may not be set yet
        if (ctx == null) {
            ctx = UHServiceManager.Get().GetContext();
        }
        Toast.makeText(ctx, "Draveza Service : onBind", Toast.LENGTH_SHORT).show();

        return mBinder;


    }

    public void startTimer(int sec) {
        Log.d("unity","Service - startTimer");
        timer = new Timer();
        tick = 0;
        // The first run is immediate and the period is 100 * sec ms; for example, sec = 5 gives
        // 500 ms. sec = 0 gives a period of 0, which Timer rejects.
        timer.scheduleAtFixedRate(new mainTask(), 0  , 100 * sec);
    }

    public void stopTimer() {
        Log.d("unity","Service - stopTimer");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("unity","Service - onDestroy");
        stopTimer();
        Toast.makeText(ctx, "Service Stopped ...", Toast.LENGTH_SHORT).show();
    }

    /**
     * This runs on the timer thread and only posts to the handler, which does the UI work.
     */
    private class mainTask extends TimerTask {
        public void run() {
            toastHandler.sendEmptyMessage(0);
        }
    }


    void sendRequest() {
        String url = UHServiceManager.Get().GetURL();

        SendHttpRequestTask t = new SendHttpRequestTask();

        t.execute(
                url,    UHServiceManager.Get().GetJsonString()
        );

    }

    /**
     * The result is the server's response, or null when the upload fails; onPostExecute shows it
     * and forwards it to Unity. Failures are only printed.
     */
    private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String jsonString = params[1];


            try {
                HttpClient client = new HttpClient(url);
                // The order matters: connect, then the parts, then finish, then read the response.
                client.connectForMultipart();
                client.addFormPart("d", jsonString);
                client.addFilePart("f", "af.dat", UHServiceManager.Get().GetAFData());


                client.finishMultipart();
                // Response from server after upload
                return client.getResponse();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            Toast.makeText(ctx, "Response = " + data, Toast.LENGTH_SHORT).show();

            UHServiceManager.Get().setResponse(data);
        }

    }



}
