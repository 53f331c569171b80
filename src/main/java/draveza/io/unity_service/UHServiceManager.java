package draveza.io.unity_service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Every field is static, so the object returned by Get() only reads shared state and any instance
 * sees the same values.
 */
public class UHServiceManager  {
    private static UHServiceManager instance = null;
    private static Context mContext = null;
    private static String mUrl = "http://httpbin.org";
    private static String json_str = null;
    private static byte[] af_data = null;


    static DravezaService ms;
    static boolean isService = false;

    /**
     * ms is set only once binding completes, and isService is true only between connect and
     * disconnect or stopService.
     */
    static  ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DravezaService.ServiceBinder mb = (DravezaService.ServiceBinder) service;
            ms = mb.getService();
            isService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isService = false;
        }
    };


    public static UHServiceManager Get() {
        if( instance == null )   {
            instance = new UHServiceManager();
        }

        return  instance;
    }

    public static void setContext(Context c)   {
        mContext = c;
    }



    /**
     * The service reads these three values later, when it builds the upload, so they must be set
     * before a request is sent.
     */
    public static void setActionData(String url, String jsonStr, byte[] data)   {
        mUrl = url;
        af_data = data;
        json_str = jsonStr;

        Log.d("unity","setActionData");
    }


    /**
     * The context is stored before it is used, so the Toast and bindService calls below throw if a
     * null context is passed.
     */
    public static void startService(Context context, int delay)  {
        setContext(context);

        Log.d("unity","startService");

        if( mContext == null ) {
            Log.d("unity", "act = null");
        }
        else    {
            Log.d("unity", "act != null");

        }

        Toast.makeText(mContext, "UHServiceManager - startService", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(mContext,DravezaService.class);
        // The delay travels as the "sec" extra, which onStartCommand reads, so the service is
        // started as well as bound.
        intent.putExtra("sec",delay);

        Log.d("unity","startService 1");

        // This limits the intent to that package, so it resolves only if the service is declared
        // there.
        intent.setPackage("draveza.io.unity_service");

        // BIND_AUTO_CREATE creates the service if it is not already running.
        mContext.bindService(intent,conn, Context.BIND_AUTO_CREATE);
        mContext.startService(intent);

        Log.d("unity","startService 2");

    }

    public static void stopService()  {
        // This must use the same connection object that was bound, and it needs startService to
        // have run first. Stopping it as well lets onDestroy cancel the timer.
        mContext.unbindService(conn);
        // unbindService does not call onServiceDisconnected, so the bound state is cleared here.
        isService = false;
        ms = null;
        mContext.stopService(new Intent(mContext,DravezaService.class));
    }

    public static void showToast( Context con, String msg){
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * The response goes to the Unity object "DraveZa" as its method "OnRes".
     */
    public void setResponse(String res)   {
        UnityPlayer.UnitySendMessage("DraveZa","OnRes",res);
    }


    public Context GetContext()   {
        return mContext;
    }
    public String GetURL()   {
        return  mUrl;
    }
    public String GetJsonString()   {
        return  json_str;
    }

    public byte[] GetAFData() {
        return  af_data;
    }

}
